/*
 * Sets only item offsets, drawing nothing: each item's bottom gap comes from comparing its adapter
 * position with the adapter's last index.
 */
package com.uber.baselibrary.widget

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * recyclerview列表间距: space pixels below every item except the last.
 */
class SpaceDecoration(private val space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val last = (parent.adapter?.itemCount ?: 0) - 1
        // A view with no adapter position (-1) gets no gap; with 3 items, only positions 0 and 1
        // get space.
        outRect.set(0, 0, 0, if (position in 0 until last) space else 0)
    }
}
