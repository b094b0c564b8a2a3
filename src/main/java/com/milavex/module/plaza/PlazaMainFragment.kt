/*
 * Shows the plaza home screen: a banner, a five-column grid of task categories, a flipper of
 * chosen tasks, three count entries and a list of promoted persons or teams. onViewCreated builds
 * both adapters before asking the presenter for the home data and the first list page.
 * getDataSuccess and getUberList are the public entry points that fill the views with results.
 * TYPE is read when rows are bound and clicked, so it switches the promoted list between person
 * and team rows. Only assigning page starts list requests: doRefresh and doLoadMore change page,
 * and its observer issues the call based on the previous page number.
 */
package com.milavex.module.plaza

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.uber.baselibrary.common.BaseRefreshFragment
import com.uber.baselibrary.common.RefreshConfig
import com.uber.baselibrary.expansion.loadUrl
import com.uber.baselibrary.util.SetStatusBarColor
import com.uber.baselibrary.widget.NewsFlipperView
import com.uber.baselibrary.widget.RecyclerAdapter
import com.uber.baselibrary.widget.RecyclerHolder
import com.milavex.R
import com.milavex.bean.plaza.HomeBean
import com.milavex.bean.plaza.SeniorityData
import com.milavex.bean.plaza.TaskType
import com.milavex.module.dynamic.userCenter.UserCenterActivity
import com.milavex.module.message.im.startTeamInfoActivity
import com.milavex.presenter.plaza.PlazaMainPresenter
import com.milavex.utils.GlideImageLoader
import kotlinx.android.synthetic.main.fragment_plaza_main.*
import kotlinx.android.synthetic.main.item_main_module_list.view.*
import kotlinx.android.synthetic.main.item_main_promote_list.view.*
import kotlin.properties.Delegates
import org.jetbrains.anko.dip

class PlazaMainFragment : BaseRefreshFragment<PlazaMainPresenter>(), View.OnClickListener,
        NewsFlipperView.OnFlipperClickListener {
    /**
     * Both adapters are created in initList, so anything that touches them before onViewCreated
     * has run fails as an uninitialized lateinit property.
     */
    private lateinit var moduleAdapter: RecyclerAdapter<TaskType>
    private lateinit var promoteAdapter: RecyclerAdapter<SeniorityData>

    @JvmField
    var TYPE = 0  //  0为个人  1 为团队

    //  按变更前的页码加载数据
    override var page: Int by Delegates.observable(1) { _, oldValue, newValue ->

        if (oldValue > 1) {
            // The observer runs on every assignment, even with an unchanged value, and looks only
            // at the old value. Moving from 2 to 3 requests page 2 through getLoadMore. Any
            // assignment made while page is 1, such as page = 1 or page++ from 1, requests the
            // first page through getUberList. An old value below 1 sends no request.
            presenter.getLoadMore(TYPE, oldValue)
        } else if (oldValue == 1) {

            presenter.getUberList(TYPE)
        }
    }

    private var pageSize: Int = 5

    var seniorityDatalist = mutableListOf<SeniorityData>()

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            return
        } else {
            // The status bar colour is reapplied each time the fragment becomes visible again;
            // hiding does nothing.
            SetStatusBarColor(this, R.color.colorPrimary)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapters and listeners must exist before the presenter calls, because the results
        // are written straight into moduleAdapter and promoteAdapter.
        initList()
        initListener()
        // The image loader is set before any result reaches getDataSuccess, which hands the banner
        // its images and starts it.
        mainBanner.setImageLoader(GlideImageLoader())
        presenter.getMainData()
        presenter.getUberList(TYPE)
    }

    override fun getContainerViewId(): Int = R.layout.fragment_plaza_main
    private fun initList() {

        refresh.setRefreshFooter(ClassicsFooter(requireActivity()))
        moduleAdapter = RecyclerAdapter(requireActivity()) { adapter, parent, _ ->
            //  这里创建ViewHolder
            object : RecyclerHolder<TaskType>(adapter.getView(R.layout.item_main_module_list, parent)) {
                private val item = itemView
                override fun setData(view: View, data: TaskType, position: Int) {
                    //  在这里设置数据
                    item.moduleName.text = data.name
                    // A null or empty picture falls back to the generic category icon, which makes
                    // the !! on the next branch safe from null.
                    if (data.pic.isNullOrEmpty()){
                        item.moduleIcon.setImageResource(R.drawable.ic_all_task_type)
                    }else{
                        item.moduleIcon.loadUrl(data.pic!!)
                    }

                }
            }
        }

        moduleAdapter.setOnItemClick { view, i ->
            val type = moduleAdapter.dataList[i]

            // The id -1 marks the synthetic "全部" entry added in getDataSuccess; it opens the
            // category screen instead of a list filtered by task type.
            if(type.id == -1){
                TaskCategoryActivityBuilder.builder().start(requireActivity())
            }else{
                requireActivity().startUberListActivity(taskType = type.id)
            }
        }

        // Five columns fit the four real categories plus the "全部" entry in one row.
        mainModuleList.layoutManager = GridLayoutManager(requireActivity(), 5)
        mainModuleList.adapter = moduleAdapter





        promoteAdapter = RecyclerAdapter(requireActivity()) { adapter, parent, _ ->
            //  这里创建ViewHolder
            object : RecyclerHolder<SeniorityData>(adapter.getView(R.layout.item_main_promote_list, parent)) {
                private val item = itemView
                override fun setData(view: View, data: SeniorityData, position: Int) {
                    //  在这里设置数据

                    if (TYPE == 0) {
                        item.promoteAvatar.loadUrl(data.pic, placeholder = R.mipmap.icon_default_avatar)
                        item.uberName.text = data.name
                        item.uberJob.text = data.profession_name
                        item.professionalField.text = data.industry_name
                        // Holders are recycled, so earlier friend avatars are removed first;
                        // without this they would pile up on every bind.
                        item.friendLayout.removeAllViews()
                        item.friendLayout.orientation = LinearLayout.HORIZONTAL

                        // A 14dp square with a 6dp end gap; the same params object is shared by
                        // every avatar added in this bind.
                        val wrapParam = LinearLayout.LayoutParams(requireActivity().dip(14), requireActivity().dip(14))
                        wrapParam.marginEnd = requireActivity().dip(6)
                        if (data.relation?.friend_data.isNullOrEmpty()) {
                            item.friendLayout.visibility = View.GONE
                        } else {
                            item.friendLayout.visibility = View.VISIBLE
                            data.relation?.friend_data?.forEach {

                                val imageView = ImageView(view.context)
                                imageView.loadUrl(it.pic, placeholder = R.mipmap.icon_default_avatar)
                                imageView.layoutParams = wrapParam

                                item.friendLayout.addView(imageView)
                            }
                        }
                    } else if (TYPE == 1) {


                        item.promoteAvatar.loadUrl(data.pic, placeholder = R.mipmap.icon_default_avatar)
                        item.uberName.text = data.name
                        // INVISIBLE keeps the job line's space in the row layout, unlike GONE.
                        item.uberJob.visibility = View.INVISIBLE
                        // Shows the leader name and member count, e.g. a number of 8 gives "(8人)"
                        // after the name.
                        item.professionalField.text = "团长：${data.user_name}(${data.number}人)"
                        item.friendLayout.visibility = View.GONE
                    }
                }
            }
        }
        promoteAdapter.setOnItemClick { view, i ->

            val data = promoteAdapter.dataList[i]
            // Persons open their user centre by user_id; teams open team info, using tid as the
            // session id and id as the team id.
            if (TYPE == 0) {
                UserCenterActivity.startActivity(requireActivity(), data.user_id)
            } else if (TYPE == 1) {
                // The safe call makes this a no-op if the fragment is no longer attached.
                activity?.startTeamInfoActivity(sessionId = data.tid, teamId = data.id)
            }

        }
        promoteUsers.layoutManager = LinearLayoutManager(requireActivity())
        promoteUsers.adapter = promoteAdapter
    }

    private fun initListener() {
        registeredUser.setOnClickListener(this)
        uberGroup.setOnClickListener(this)
        organization.setOnClickListener(this)
        taskFlipper.initListener(this)
        publishDynamic.setOnClickListener(this)
        searchTv.setOnClickListener {
            // The search screen is given 5, the holder class and the row layout used for person
            // results.
            SearchActivity.startSearch(requireActivity(), 5, UberListHolder::class.java, R.layout.item_uber_person_list)
        }
    }


    fun getDataSuccess(homeBean: HomeBean) {
        getDataEnd()
        mainBanner.setImages(homeBean.banner)
        mainBanner.start()
        // Keeps at most four categories and appends "全部": seven types give five cells, two types
        // give three.
        val newList = homeBean.task_type.take(4).toMutableList()
        newList.add(TaskType(-1, "全部"))

        moduleAdapter.refreshData(newList)

        taskFlipper.setData(homeBean.choice)

        // The leading line break puts each count on the second line of its view.
        registeredUser.text = "\n${homeBean.able_person_count}"
        uberGroup.text = "\n${homeBean.group_count}"
        organization.text = "\n${homeBean.organization_count}"

    }

    fun getUberList(uberList: List<SeniorityData>, count: Int = 3) {

        getDataEnd()

        // A first page replaces the list; any later page is appended to the rows already shown.
        if (page == 1) promoteAdapter.dataList.clear()

        promoteAdapter.dataList.addAll(uberList)
        promoteAdapter.notifyDataSetChanged()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.registeredUser -> {
                // Each count entry opens the same list screen without a task type filter, hiding a
                // view through mVisibility and differing only by userType 2, 3 or 4.
                UberListActivityBuilder.builder().taskType(null).mVisibility(View.GONE).userType(2).start(requireActivity())
            }
            R.id.uberGroup -> {
                UberListActivityBuilder.builder().taskType(null).mVisibility(View.GONE).userType(3).start(requireActivity())
            }
            R.id.organization -> {
                UberListActivityBuilder.builder().taskType(null).mVisibility(View.GONE).userType(4).start(requireActivity())
            }
            R.id.publishDynamic -> {
                // Opened with request code 1 so a result can come back to this fragment.
                startActivityForResult(Intent(requireActivity(), DeployListActivity::class.java), 1)
            }
        }
    }

    override fun onClick(position: Int) {
        // The flipper position is ignored; every item opens the same task list.
        TaskLisActivityBuilder.builder().start(requireActivity())
    }

    override fun initRefreshConfig(): RefreshConfig? {
        return RefreshConfig.getDefault().apply {
            // Starts from the default config with load-more turned off.
            loadMoreEnable = false
        }
    }

    override fun doRefresh() {

        presenter.getMainData()
        // Home data is reloaded first, then this assignment makes the page observer request the
        // list for the previous page number.
        page = 1

    }

    override fun doLoadMore() {
        // The increment triggers the observer, which requests data for the value page had before
        // the increment.
        page++
    }

    override fun onDestroy() {
        super.onDestroy()
        pageSize = 3
        promoteAdapter.notifyDataSetChanged()
    }


}
