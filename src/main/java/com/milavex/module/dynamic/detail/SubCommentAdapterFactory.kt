/*
 * Builds holders for the sub-comment list, inflating item_sub_comment for every view type. setData
 * chooses between two row forms by comparing the replying user with the replied-to user: it hides
 * or shows the tag and target-name views, then fills in the reply name and comment text.
 */
package com.milavex.module.dynamic.detail

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lxj.androidktx.core.gone
import com.lxj.androidktx.core.visible
import com.uber.baselibrary.widget.RecyclerAdapter
import com.uber.baselibrary.widget.RecyclerHolder
import com.milavex.R
import com.milavex.bean.dynamic.Reply

internal object SubCommentAdapterFactory : (RecyclerAdapter<Reply>,ViewGroup,Int)-> RecyclerHolder<Reply>{

    override fun invoke(_adapter:RecyclerAdapter<Reply>,parent:ViewGroup,type:Int)=object:RecyclerHolder<Reply>(_adapter.getView(R.layout.item_sub_comment,parent)){
        override fun setData(view:View, data: Reply,position:Int) {
            // Equal ids mean the reply has no separate target, so the tag and target name are
            // hidden.
            if (data.replay_user_id == data.suffer_replay_user_id) {
                view.findViewById<TextView>(R.id.fead_tag).gone()
                view.findViewById<TextView>(R.id.sub_comment_name).gone()
                // The name goes through toString, so if reply_name were null the row would show
                // the text null.
                view.findViewById<TextView>(R.id.comment_name).text = data.reply_name.toString()
                view.findViewById<TextView>(R.id.comment).text = data.info
            } else {
                // Views hidden by an earlier bind of this recycled row must be made visible again
                // explicitly.
                view.findViewById<TextView>(R.id.sub_comment_name).visible()
                view.findViewById<TextView>(R.id.fead_tag).visible()
                view.findViewById<TextView>(R.id.comment_name).text = data.reply_name.toString()
                // Only a non-null target name is written; otherwise the view is cleared so a
                // recycled row does not show an earlier name.
                if (data.suffer_replay_name != null) {
                    view.findViewById<TextView>(R.id.sub_comment_name).text = data.suffer_replay_name.toString()
                } else {
                    view.findViewById<TextView>(R.id.sub_comment_name).text = ""
                }
                view.findViewById<TextView>(R.id.comment).text = data.info
            }
        }
    }
}
