/*
 * A LinearLayoutManager whose smooth scrolls stop with the target item aligned to the start edge,
 * not the edge picked by scroll direction. Each smoothScrollToPosition call builds a new scroller,
 * sets its target and starts it. The scroller asks the enclosing manager for the scroll direction
 * and overrides only the vertical snap preference.
 */
package com.milavex.module.friend.widget

import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

class LinearLayoutManagerWithScrollTop @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) : LinearLayoutManager(context, attrs, defStyleAttr, defStyleRes) {

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        val context = recyclerView.context
        val smoothScroller = TopSnappedSmoothScroller(context)
        smoothScroller.targetPosition = position
        startSmoothScroll(smoothScroller)
    }

    inner class TopSnappedSmoothScroller(context: Context) : LinearSmoothScroller(context) {
        override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
            // The direction toward the target lets LinearSmoothScroller search the right way
            // before the item is laid out.
            return this@LinearLayoutManagerWithScrollTop.computeScrollVectorForPosition(targetPosition)
        }

        /**
         * Only vertical snapping is forced; horizontal snapping keeps the default.
         */
        override fun getVerticalSnapPreference(): Int {
            return LinearSmoothScroller.SNAP_TO_START
        }
    }
}
