/*
 * Lists the signed-in user's answers in a RecyclerView and lets a long press delete one after a
 * confirmation dialog. The context arrives in onAttach. onViewCreated then reads the user, builds
 * the adapter and requests page 1, and a successful response replaces questionData through
 * questionList. questionData is the shared list that the adapter shows, that deleteAnswer removes
 * from and that the long-press dialog indexes by position. Each row, bound by QuestionHolder,
 * carries its own like, comment, share and avatar actions, and each of these calls DynamicService
 * directly.
 */
package com.milavex.module.myself.fragment

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lxj.androidktx.core.gone
import com.lxj.androidktx.core.visible
import com.uber.baselibrary.common.BaseFragment
import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.expansion.loadUrl
import com.uber.baselibrary.widget.ReadMoreTextView
import com.uber.baselibrary.widget.RecyclerAdapter
import com.uber.baselibrary.widget.RecyclerHolder
import com.milavex.R
import com.milavex.bean.dynamic.QuestionData
import com.milavex.bean.myself.User
import com.milavex.http.UberApi
import com.milavex.http.UserUtils
import com.milavex.http.service.DynamicService
import com.milavex.module.dynamic.detail.startDynamicDetailActivity
import com.milavex.module.dynamic.userCenter.UserCenterActivity
import com.milavex.utils.ShareUtils
import com.milavex.utils.UberShareBean
import de.hdodenhof.circleimageview.CircleImageView

class MyAnswerFragment : BaseFragment() {

    /**
     * Set in onAttach, so it is only valid once the fragment is attached; the layout manager and
     * the delete dialog both use it.
     */
    lateinit var mContext: Context
    private lateinit var dynamicItem: RecyclerView
    /**
     * Filled in onViewCreated with a non-null assertion, so a missing user throws there;
     * getAnswerList reads user.id and must run after that assignment.
     */
    private lateinit var user: User
    private var page=1
    /**
     * The long-press handler looks up entries here by adapter position, so this list must stay in
     * the same order as the data handed to refreshData.
     */
    var questionData: MutableList<QuestionData> = mutableListOf()
    lateinit var questionAdapter: RecyclerAdapter<QuestionData>
    companion object {
        fun newInstance() = MyAnswerFragment().apply {
            arguments = Bundle()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }
    override fun getContainerViewId(): Int = R.layout.fragment_mydynamic

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The order matters: user must be set and initView must create questionAdapter before
        // getAnswerList, because the response path reads both.
        user = UserUtils.getUser()!!
        dynamicItem = view.findViewById(R.id.dynamic_mitem)
        initView()
        getAnswerList(1)
    }

    /**
     * Clears before adding, so every call replaces the shown rows rather than appending a further
     * page.
     */
    fun questionList(dynamicList:List<QuestionData>){
        questionData.clear()
        questionData.addAll(dynamicList)
        questionAdapter.refreshData(questionData)
        questionAdapter.notifyDataSetChanged()
    }

    /**
     * This parameter shadows the page field. The list changes only when the response is OK and its
     * nested data is non-null; any other response leaves the rows as they were, and errors are
     * only printed.
     */
    fun getAnswerList(page:Int){
        val service = UberApi.instance.create(DynamicService::class.java)
        service.getAnswerList(page, user_id = user.id).execute {
            onNext {
                if (it.isOk() && it.data?.data != null) {
                    questionList(it.data?.data!!)
                }

            }
            onError { (it as java.lang.Throwable).printStackTrace()}
        }
    }
    private fun initView() {
        // Every row inflates item_dynamic_list and is bound by QuestionHolder.
        questionAdapter = RecyclerAdapter<QuestionData>(requireActivity()) { adapter, parent, _ ->
            QuestionHolder(adapter.getView(R.layout.item_dynamic_list, parent))
        }
        dynamicItem.layoutManager = LinearLayoutManager(mContext)
        requireView().findViewById<RecyclerView>(R.id.dynamic_mitem).adapter = questionAdapter
        // The position is captured when the press happens and is later used as an index into
        // questionData. Returning true consumes the long press.
        questionAdapter.setOnItemLongClick{_, position ->
            var dialog=AlertDialog.Builder(mContext).setTitle("提示")
                .setMessage("是否删除当前动态")
                .setNegativeButton("取消", DialogInterface.OnClickListener { dialogInterface, i -> dialogInterface.dismiss() })
                .setPositiveButton("删除", DialogInterface.OnClickListener { dialogInterface, i ->showProgress()
                    deleteAnswer(questionData[position])
                    dialogInterface.dismiss()
                })
                .create()
            dialog.show()
            true
        }
    }

    /**
     * Sends type 2 with the answer id. On an OK result it removes the same object from
     * questionData and redraws the whole adapter. The progress shown by the dialog is hidden in
     * onNext whatever the result, and a non-OK result is only logged.
     */
    fun deleteAnswer(forum: QuestionData) {
        val service = UberApi.instance.create(DynamicService::class.java)
        service.delDynamicList(2, answer_id = forum.id).execute(this) {
            onNext {
                hideProgress()
                if (it.isOk()) {
                    questionData?.remove(forum)
                    questionAdapter.refreshData(questionData)
                    questionAdapter.notifyDataSetChanged()

                }
                else Log.i("TAG", "错误")
            }
            onError { (it as java.lang.Throwable).printStackTrace() }
        }
    }

    /**
     * setData rebinds every view and click listener on each call, so a recycled row's listeners
     * always capture the QuestionData currently bound to it.
     */
    class QuestionHolder(item: View) : RecyclerHolder<QuestionData>(item) {
        override fun setData(view: View, data: QuestionData, position: Int) {
            //获取到头像
            val img = view.findViewById<CircleImageView>(R.id.dynamicItemAvatar)
            img.loadUrl(data.user_pic,
                errorResId = R.mipmap.icon_default_avatar)
            //获取动态的发布人
            val name = view.findViewById<TextView>(R.id.dynamicPromulgator)
            name.text = data.user_name
            //获取工作语签
            val work = view.findViewById<LinearLayout>(R.id.itemUserTag)
            val answerLayout=view.findViewById<LinearLayout>(R.id.id_answer)
            // The tag row and the answer block are hidden for every item in this list.
            work.gone()
            answerLayout.gone()
            val carrer= view.findViewById<TextView>(R.id.userCareer)
            carrer.text= data.profession_name
            val createTime=view.findViewById<TextView>(R.id.dynamicTime)
            createTime.text= data.add_time
            val content=view.findViewById<ReadMoreTextView>(R.id.dynamicText)
            // Uses info when it is non-empty, otherwise the info of the first desc entry. For
            // example, info "" with desc [d] shows d.info, an empty desc list shows "", and a null
            // desc gives null.
            content.text = if (data.info.isNullOrEmpty()){
                data.desc?.let { if (it.isNotEmpty()) data.desc!![0].info else "" }
            }else{
                data.info
            }
            view.findViewById<TextView>(R.id.question).visible()
            view.findViewById<View>(R.id.line2).visible()
            view.findViewById<TextView>(R.id.question).text=data.title
            //点赞icon
            view.findViewById<ImageView>(R.id.likeView).setImageResource(if (data.is_zan==1) R.mipmap.icon_liked else R.mipmap.icon_like)
            //是现实点赞量

            view.findViewById<TextView>(R.id.likeNumber).setTag(R.id.likeNumber, data)
            view.findViewById<TextView>(R.id.likeNumber).text = data?.zan_count.toString()
            view.findViewById<TextView>(R.id.commentNumber).text=data?.comment_count.toString()
            view.findViewById<TextView>(R.id.shareNumber).text=data?.zhuanfa_count.toString()
            val urlList= data.pic?.split(",")?.filter { it.length>0 && !it.equals("\"\"")}

            // Toggles optimistically before the server call. For example, is_zan 0 with zan_count
            // 5 becomes 1 and 6 at once, and a second tap reverses it. The visible count text
            // changes only when refreshCount answers.
            view.findViewById<LinearLayout>(R.id.like).setOnClickListener {
                if (data?.is_zan!=1) {
                    view.findViewById<ImageView>(R.id.likeView).setImageResource(R.mipmap.icon_liked)
                    data?.is_zan = 1
                    data?.zan_count = data?.zan_count?.plus(1)
                }else{
                    view.findViewById<ImageView>(R.id.likeView).setImageResource(R.mipmap.icon_like)
                    data?.is_zan = 0
                    data?.zan_count = data?.zan_count?.minus(1)
                }
                // Sends the like with type 3. Only an OK result triggers a refreshCount with type
                // 2, which fetches the server's current counts.
                UberApi.instance.create(DynamicService::class.java).doPraise(3,data.id!!).execute(){
                    onNext {
                        if (it.isOk()) {
                            UberApi.instance.create(DynamicService::class.java).refreshCount(2,data.id).execute(){

                                onNext {
                                    // The identity check against the stored tag stops a late reply
                                    // from writing one item's count into a row that has since been
                                    // recycled for another item.
                                    if (it.isOk() && it.data!=null && view.findViewById<TextView>(R.id.likeNumber).getTag(R.id.likeNumber) === data) {
                                        val item = it.data
                                        view.findViewById<TextView>(R.id.likeNumber).text = item?.zan_count.toString()
                                    }
                                }
                            }
                        }
                    }
                }
            }
            //评论栏
            view.findViewById<LinearLayout>(R.id.comment).setOnClickListener {
                // Opens the detail screen for this question; that screen is where the comments are
                // shown.
                it.context.startDynamicDetailActivity(questionInfo = data)
            }
            //分享栏
            view.findViewById<LinearLayout>(R.id.share).setOnClickListener { clicked ->
                UberApi.instance.create(DynamicService::class.java).doShare(1,data.id!!).
                execute(){
                    onNext {
                        if (it.isOk()) {
                            ShareUtils.share(clicked.context,
                                UberShareBean(data.name!!,data.info?:"",it.data?.url?:"http://www.app-home.example/",2)){
                                //如果分享成功，则刷新当前的分享量
                                Log.d("TAG","分享成功")
                                // Runs from the share callback and refreshes only the share count
                                // shown in this row.
                                UberApi.instance.create(DynamicService::class.java).refreshCount(2,data.id!!).
                                execute(){
                                    onNext {
                                        if (it.isOk()&& it.data!=null) {
                                            val item = it.data
                                            view.findViewById<TextView>(R.id.shareNumber).text=item?.zhuanfa_count.toString()
                                        }
                                    }
                                }
                            }
                        } else {
                            // A failure without a message shows the network error text.
                            Toast.makeText(view.context,it.msg ?: view.context.getString(R.string.network_error),Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
            view.findViewById<CircleImageView>(R.id.dynamicItemAvatar).setOnClickListener {
                // Opens the poster's user center; a null user_id throws at the assertion.
                UserCenterActivity.startActivity(it.context,data.user_id!!)
            }
        }
    }
}
