/*
 * Shows one paged list chosen by the "name" argument: posts ("发现" or "好友"), questions, or videos
 * ("视频"). initRecycler runs in onViewCreated, before any request, so the three lateinit adapters
 * exist when results arrive. Each assignment to page calls getDataByType, which asks the presenter
 * for that page. The public methods getDynamicList, getDyVideoList and getQuestionList then take
 * the results, end the refresh state, switch between the empty layout and the list, and reload the
 * matching adapter. onResume and onHiddenChanged request the current page again.
 */
package com.milavex.module.dynamic

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lxj.androidktx.core.gone
import com.uber.baselibrary.common.BaseRefreshFragment
import com.uber.baselibrary.common.RefreshConfig
import com.uber.baselibrary.expansion.setVisible
import com.uber.baselibrary.widget.RecyclerAdapter
import com.uber.baselibrary.widget.SpaceDecoration
import com.milavex.R
import com.milavex.bean.dynamic.DynamicList
import com.milavex.bean.dynamic.QuestionData
import com.milavex.module.dynamic.detail.startDynamicDetailActivity
import com.milavex.presenter.dynamic.DynamicListPresenter
import kotlin.properties.Delegates
import org.jetbrains.anko.dip
import org.jetbrains.anko.info

/**
 * The key must match the literal used by newInstance's putString, or onCreate reads null.
 */
private const val ARG_PARAM1 = "name"

class DynamicListFragment : BaseRefreshFragment<DynamicListPresenter>() {
    //name字段唯一识别，
    private var name: String? = null
    private var isPlayering: Boolean=false
    var firstVisible=0
    var lastVisible=0

    /**
     * The observer runs after every assignment, even with an unchanged value, so doRefresh reloads
     * page 1 when page is already 1. The initial value of 1 fires nothing.
     */
    override var page: Int by Delegates.observable(1) { p, oldValue, newValue ->
        getDataByType(newValue)
    }


    private lateinit var dynamicListAdapter :RecyclerAdapter<DynamicList>


    private lateinit var questionAdapter:RecyclerAdapter<QuestionData>

    private lateinit var dyVideoListAdapter:RecyclerAdapter<DynamicList>


    companion object {
        @JvmStatic
        fun newInstance(param1: String) =
                DynamicListFragment().apply {
                    arguments = Bundle().apply {
                        // Stored under the same key as ARG_PARAM1 so that onCreate can read it
                        // back.
                        putString("name", param1)
                    }
                }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // With no argument, name stays null: getDataByType then sends no request, and the
            // question adapter is attached.
            name = it.getString(ARG_PARAM1)

        }
    }


    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {//不在最前端界面显示
        } else {//重新显示到最前端
            // Coming back to the front reloads the page the list is on, not page 1.
            getDataByType(page)

        }
    }

    override fun onResume() {
        super.onResume()
        info { "onResume" }
        getDataByType(page)
    }



    private fun initRecycler() {

        // Each row holder gets the adapter's player list, which the scroll listener stops.
        dynamicListAdapter= RecyclerAdapter(requireActivity()){p,parent,vieType-> DynamicHolder(p.getView(R.layout.item_dynamic_list,parent),p.getPlayerList())

        }.apply {
            // Opens the detail screen for the tapped post.
            setOnItemClick { view, i ->
                dataList[i].let {requireActivity().startDynamicDetailActivity(it) }

            }

        }

         // Question rows reuse the post item layout, and a tap passes the question as
         // questionInfo.
         questionAdapter= RecyclerAdapter(requireActivity()){p,parent,viewType-> QuestionHolder(p.getView(R.layout.item_dynamic_list,parent)) }.apply {
             setOnItemClick { view, i ->
                 dataList[i]
                 requireActivity().startDynamicDetailActivity(questionInfo = dataList[i])


             }
         }



    dyVideoListAdapter=RecyclerAdapter(requireActivity()){p,parent,vieType-> DyVideoHolder(p.getView(R.layout.item_dynamic_list,parent),p.getPlayerList())

    }

        requireView().findViewById<RecyclerView>(R.id.dynamicList).apply {
            layoutManager=LinearLayoutManager(requireActivity())
             // "问答" and any other name, null included, fall through to the question adapter.
             adapter = when (name){
                "视频" ->{
                    dyVideoListAdapter
                }
                "发现","好友" ->{
                      dynamicListAdapter
                  }
                else->{
                      questionAdapter
                  }

          }

            // context.dip converts 15 dp into pixels for the spacing.
            addItemDecoration(SpaceDecoration(context.dip(15)))
        }
        requireView().findViewById<RecyclerView>(R.id.dynamicList).addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                try {
                    // The cast holds because a LinearLayoutManager is set above. Any exception in
                    // this block is only logged, so scrolling goes on.
                    var  linearLayoutManager= recyclerView.getLayoutManager() as LinearLayoutManager
                    if (view!=null){
                        isPlayering = true
                        linearLayoutManager.findLastVisibleItemPosition()
                        linearLayoutManager.findFirstVisibleItemPosition()

                       val selectPosition= dynamicListAdapter.getSelectedPosition()

                        // stop every player that is still playing once the list scrolls
                        val adapter = recyclerView.adapter as RecyclerAdapter<*>
                        adapter.getPlayerList().forEach {
                            if (it !=null&&it.isPlaying){
                                it.stop()

                            }

                        }
                        // Rebinds every row after each scroll callback.
                        adapter.notifyDataSetChanged()
                    }
                }catch (error:Exception){
                    Log.e("TAG", "onScrolled:${error.message} ")
                }
            }


        })

    }

    /**
     * Works only through the page observer, which sends the request.
     */
    override fun doRefresh() {
         page=1
    }

    /**
     * For example, moving from page 2 to 3 makes the observer request page 3.
     */
    override fun doLoadMore() {
         page+=1
    }

    override fun getContainerViewId(): Int =R.layout.fragment_dynamic_list

    override fun initRefreshConfig(): RefreshConfig?=null
    /**
     * Type codes: 1 for "发现" and 2 for "好友". Other names yield Unit and send no request.
     */
    fun getDataByType(page:Int)=when(name){
        "发现"->{presenter.getDynamicList(page,1)}
        "好友"->{presenter.getDynamicList(page,2)}
        "问答"->{presenter.getAnswerList(page)}
        "视频"->{presenter.getDyVideoList(page,2,1)}
        else ->{}
    }

    fun getDynamicList(dynamicList: List<DynamicList>){
        // getDataEnd is called before the views change. An empty list shows layout_empty_error and
        // hides the list.
        getDataEnd()
        requireView().findViewById<FrameLayout>(R.id.layout_empty_error).setVisible(dynamicList.isEmpty())
        requireView().findViewById<RecyclerView>(R.id.dynamicList).setVisible(dynamicList.isNotEmpty())
        dynamicListAdapter.refreshData(dynamicList)
        dynamicListAdapter.notifyDataSetChanged()


    }
    fun getDyVideoList(dynamicList: List<DynamicList>){
        getDataEnd()
        requireView().findViewById<FrameLayout>(R.id.layout_empty_error).setVisible(dynamicList.isEmpty())
        requireView().findViewById<RecyclerView>(R.id.dynamicList).setVisible(dynamicList.isNotEmpty())

        // Only the video adapter is reloaded, so it must be the one initRecycler attached for
        // "视频".
        dyVideoListAdapter.refreshData(dynamicList)
        dyVideoListAdapter.notifyDataSetChanged()
    }

    fun getQuestionList(question:List<QuestionData>){

        getDataEnd()
        requireView().findViewById<FrameLayout>(R.id.layout_empty_error).setVisible(question.isEmpty())
        requireView().findViewById<RecyclerView>(R.id.dynamicList).setVisible(question.isNotEmpty())


        // Fills questionAdapter, which initRecycler attaches for every name except the post and
        // video ones.
        questionAdapter.refreshData(question)
        questionAdapter.notifyDataSetChanged()
    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapters must be built before getDataByType, whose results land in them. The empty
        // layout starts hidden until a result arrives.
        initRecycler()
        requireView().findViewById<FrameLayout>(R.id.layout_empty_error).gone()
        getDataByType(page)
    }
}
