package com.uber.baselibrary.widget

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.uber.baselibrary.R

/**
 * recyclerview网格分割线
 */
class GridSpaceDecoration(val context:Context) : RecyclerView.ItemDecoration() {
    private val mDivider: Drawable?  = ContextCompat.getDrawable(this.context, R.drawable.divider)

    override fun getItemOffsets(outRect: Rect, itemPosition: Int, parent: RecyclerView) {
        super.getItemOffsets(outRect, itemPosition, parent)
        // Spacing comes from the divider drawable's intrinsic size. If the drawable is null, the
        // !! below throws.
        var rightSpacing:Int? = mDivider?.intrinsicWidth
        var bottomSpacing:Int? = mDivider?.intrinsicHeight
        // The last column gets no right gap, e.g. spanCount 3 marks positions 2, 5, 8.
        if (isLastSpan(itemPosition, parent)) {
            rightSpacing = 0
        }
        if(isLastRow(itemPosition, parent)){
            bottomSpacing = 0
        }
        // Offsets go only on the right and bottom, so the first column and first row touch the
        // edges.
        outRect.set(0, 0, rightSpacing!!, bottomSpacing!!)
    }

    /**
     * 最后一行
     * @param itemPosition Int
     * @param parent RecyclerView
     * @return Boolean
     */
    fun isLastRow(itemPosition: Int, parent: RecyclerView): Boolean {
        val layoutManager: RecyclerView.LayoutManager? = parent.layoutManager
        if (layoutManager is GridLayoutManager) {
            val spanCount = layoutManager.spanCount
            // Positions in the same row as the final item count as the last row, e.g. 10 items
            // with span 3 gives position 9 only.
            if(itemPosition / spanCount == (parent.adapter!!.itemCount - 1) / spanCount){
                return true
            }else{
                return false
            }
        } else {
            // For non-grid layout managers no item is the last row, so every item keeps its bottom
            // gap.
            return false
        }
    }


    /**
     * 最后一列
     * @param itemPosition Int
     * @param parent RecyclerView
     * @return Boolean
     */
    fun isLastSpan(itemPosition: Int, parent: RecyclerView): Boolean {
        val layoutManager: RecyclerView.LayoutManager? = parent.layoutManager
        // Positions are assumed to fill spans one per item, left to right.
        return if (layoutManager is GridLayoutManager)
            (itemPosition + 1) % layoutManager.spanCount == 0 else false
    }



}
