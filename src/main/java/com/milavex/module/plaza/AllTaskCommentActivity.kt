/*
 * Shows every comment posted on one task. onCreate builds the list and asks the presenter for
 * comments. The presenter hands the results back through getCommentList, which fills the adapter
 * and chooses between the list and the empty view. Pull-to-refresh and load-more only change page,
 * and the page observer then asks the presenter for comments again. task_id must arrive from the
 * launching screen.
 */
package com.milavex.module.plaza

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.bennyhuo.tieguanyin.annotations.Builder
import com.bennyhuo.tieguanyin.annotations.Required
import com.uber.baselibrary.common.BaseRefreshActivity
import com.uber.baselibrary.common.RefreshConfig
import com.uber.baselibrary.expansion.loadUrl
import com.uber.baselibrary.expansion.setVisible
import com.uber.baselibrary.util.SetStatusBarColor
import com.uber.baselibrary.widget.RecyclerAdapter
import com.uber.baselibrary.widget.RecyclerHolder
import com.milavex.R
import com.milavex.bean.plaza.TaskComment
import com.milavex.presenter.plaza.AllTaskCommentPresenter
import kotlinx.android.synthetic.main.activity_all_task_comment.*
import kotlinx.android.synthetic.main.item_task_detail_evaluation_list.view.*
import kotlin.properties.Delegates

@Builder
class AllTaskCommentActivity : BaseRefreshActivity<AllTaskCommentPresenter>(), View.OnClickListener {

    private lateinit var commentAdapter: RecyclerAdapter<TaskComment>

    // Every page change reloads the comments
    override var page: Int by Delegates.observable(1) { _, _, _ -> presenter.getAllTaskComment() }

    /**
     * Marked required so the generated starter functions must take it and put it in the intent as
     * the "task_id" extra.
     */
    @Required
    var task_id:Int =0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_all_task_comment)
        SetStatusBarColor(this, R.color.white)
        initToolbar(true,"所有评论")
        initList()
        sendComment.setOnClickListener(this)
        // Needed for the first load, because page's starting value of 1 does not fire the
        // observer.
        presenter.getAllTaskComment()
    }

    private fun initList(){
        commentAdapter = RecyclerAdapter<TaskComment>(this) { _adapter, parent, _ ->
            object : RecyclerHolder<TaskComment>(_adapter.getView(R.layout.item_task_detail_evaluation_list, parent)){
                override fun setData(view: View, data: TaskComment, position: Int) {
                    view.commentatorAvatar.loadUrl(data.usr_pic,
                        placeholder = R.mipmap.icon_default_avatar)

                    view.commentatorName.text = data.user_name
                    view.comments.text = data.comment_info
                }
            }
        }
        taskCommentsList.layoutManager = LinearLayoutManager(this)
        taskCommentsList.adapter = commentAdapter
    }

    /**
     * Callback for the presenter, run once a fetch finishes.
     */
    fun getCommentList(comments:List<TaskComment>){
        // Called first so the refresh or load-more indicator stops even when the result is empty.
        getDataEnd()
        commentAdapter.refreshData(comments)
        // Visibility is based on the adapter's list after the refresh, so exactly one of the list
        // and the empty view is shown.
        taskCommentsList.setVisible(commentAdapter.dataList.isNotEmpty())
        layout_empty_error.setVisible(commentAdapter.dataList.isEmpty())

    }

    override fun onClick(v: View?) {
        when(v?.id){

        }
    }

    override fun initRefreshConfig(): RefreshConfig? {
        return null
    }

    override fun doRefresh() {
        page = 1
    }

    override fun doLoadMore() {
        // Each load-more moves to the next page, for example 1 to 2, and the observer then starts
        // the fetch.
        page = page + 1
    }
}
