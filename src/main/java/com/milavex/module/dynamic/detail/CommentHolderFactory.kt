/*
 * Creates a CommentHolder for the comment adapter, whatever the viewType, inflating
 * item_dynamic_comment and passing that one view as both item and itemView.
 */
package com.milavex.module.dynamic.detail

import android.view.ViewGroup
import com.uber.baselibrary.widget.RecyclerAdapter
import com.milavex.R
import com.milavex.bean.dynamic.CommentData

class CommentHolderFactory(val outer: DynamicDetailActivity) : (RecyclerAdapter<CommentData>, ViewGroup, Int) -> CommentHolder {
    override operator fun invoke(adapter: RecyclerAdapter<CommentData>, parent: ViewGroup, viewType: Int): CommentHolder {
        val view = adapter.getView(R.layout.item_dynamic_comment, parent)
        return CommentHolder(this, view, view)
    }
}
