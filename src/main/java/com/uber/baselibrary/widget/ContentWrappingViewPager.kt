/*
 * Makes a ViewPager size its height to its current page. onMeasure measures the child at index
 * currentItem with unbounded height and then measures the pager with that height as an exact spec.
 * It also stores the width spec in newWidth. onRefresh reuses that stored spec to measure the
 * child again and writes the taller height into layoutParams, so onMeasure must have run first.
 */
package com.uber.baselibrary.widget

import android.content.Context
import android.util.AttributeSet

import androidx.viewpager.widget.ViewPager

/**
 * 解决viewpager的item自适应高度
 */
class ContentWrappingViewPager : ViewPager {
    /**
     * Last width measure spec seen by onMeasure; stays 0 until the first measure pass.
     */
    private var newWidth = 0

    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        newWidth = widthMeasureSpec
        var height = 0
        if (childCount > currentItem) {
            val child = getChildAt(currentItem)
            // UNSPECIFIED height lets the child report its full content height instead of being
            // clipped to the pager's bounds.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            val h = child.measuredHeight
            if (h > 0) {
                height = h
            }
        }
        // With no child at that index, or a child of height 0, the pager gets an exact height of
        // 0.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
    }


    /**
     * 重新测量当前view的宽高(刷新)
     */
    fun onRefresh() {
        try {
            var wHeight = height
            if (childCount > this.currentItem) {
                val child = getChildAt(currentItem)
                child.measure(newWidth, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
                val h = child.measuredHeight

                // Height only grows here: a shorter page keeps the current, taller height.
                if (h > wHeight) {
                    wHeight = h
                }
            }

            val layoutParams = layoutParams
            layoutParams.height = wHeight
            this.layoutParams = layoutParams
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
