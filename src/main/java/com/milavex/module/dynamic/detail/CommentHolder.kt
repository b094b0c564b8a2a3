/*
 * Binds one top-level comment row and builds a nested list of its replies. All lookups and
 * callbacks go through outer.outer, the DynamicDetailActivity. Clicking a reply stores that
 * reply's ids on the activity and then opens the comment input. Long-pressing a reply offers
 * deletion only when the reply is marked deletable.
 */
package com.milavex.module.dynamic.detail

import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.uber.baselibrary.expansion.loadUrl
import com.uber.baselibrary.expansion.setVisible
import com.uber.baselibrary.widget.RecyclerAdapter
import com.uber.baselibrary.widget.RecyclerHolder
import com.milavex.R
import com.milavex.bean.dynamic.CommentData
import com.milavex.bean.dynamic.Reply
import de.hdodenhof.circleimageview.CircleImageView

class CommentHolder(private val outer: CommentHolderFactory, private val item: View, itemView: View) : RecyclerHolder<CommentData>(itemView) {
    override fun setData(view: View, data: CommentData, position: Int) {
        item.findViewById<CircleImageView>(R.id.commentatorAvatar).loadUrl(data.user_pic
                , placeholder = R.mipmap.icon_default_avatar)
        Log.i("ASSERT",data.toString())
        item.findViewById<TextView>(R.id.commentatorName).text = data.name
        item.findViewById<TextView>(R.id.commentTime).text = data.add_time
        item.findViewById<TextView>(R.id.commentContent).text = data.info

        //二级评论控件初始化
        val subCommentContent = item.findViewById<RecyclerView>(R.id.sub_comment_content)
        val moreComment = item.findViewById<LinearLayout>(R.id.moreCommentLayout)
        // The expand layout shows only when there is at least one reply; a null or empty reply
        // list hides it.
        moreComment.setVisible(!(data.reply==null || data.reply.isEmpty()))
        // A new adapter is built on every bind, so a recycled row shows the replies of the current
        // data and not the previous row's.
        val multiAdapter = RecyclerAdapter<Reply>(outer.outer, SubCommentAdapterFactory)
        multiAdapter.dataList = (data.reply ?: mutableListOf<Reply>()) as MutableList<Reply>
        subCommentContent.layoutManager = LinearLayoutManager(outer.outer)
        subCommentContent.adapter = multiAdapter

        //设置回复点击和长按监听
        multiAdapter.setOnItemClick { _, position ->
            outer.outer.commentChild = true
            if (multiAdapter.dataList.isNotEmpty()) {
                outer.outer.childCommentId = multiAdapter.dataList[position].forum_comment_id
                outer.outer.childCommentUserId = multiAdapter.dataList[position].user_id
            }
            outer.outer.showCommentEdt()
        }
        // Returns true in both branches, so the long press is consumed even when the reply cannot
        // be deleted.
        multiAdapter.setOnItemLongClick { _, position ->
            val reply = multiAdapter.dataList[position]
            if (reply.can_delete == 1) {
                outer.outer.showDeleteDialog(reply.id)
            }
            true
        }
    }
}
