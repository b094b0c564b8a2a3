package com.uber.baselibrary.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout

import androidx.viewpager.widget.ViewPager

/**
 * Tab strip for a ViewPager. The tabs are views that the TabViewFactory adds to the strip, one per
 * page in order; the tab of the current page is marked selected (isSelected, for state_selected
 * drawables), and a click on a tab shows its page.
 */
class PagerIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    HorizontalScrollView(context, attrs) {

    private val tabContainer = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
    private var viewPager: ViewPager? = null
    private var pageChangeListener: ViewPager.OnPageChangeListener? = null

    init {
        isHorizontalScrollBarEnabled = false
        isFillViewport = true
        addView(tabContainer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    interface TabViewFactory {
        fun addTabs(container: ViewGroup?, currentItemPosition: Int)
    }

    fun setViewPager(viewPager: ViewPager) {
        this.viewPager = viewPager
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                pageChangeListener?.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                selectTab(position)
                pageChangeListener?.onPageSelected(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
                pageChangeListener?.onPageScrollStateChanged(state)
            }
        })
    }

    /**
     * Builds the tabs now; call setViewPager first so the current page is known.
     */
    fun setTabViewFactory(factory: TabViewFactory) {
        val current = viewPager?.currentItem ?: 0
        factory.addTabs(tabContainer, current)
        for (i in 0 until tabContainer.childCount) {
            tabContainer.getChildAt(i).setOnClickListener { viewPager?.currentItem = i }
        }
        selectTab(current)
    }

    /**
     * Receives the pager's page events after the strip has updated itself.
     */
    fun setOnPageChangeListener(listener: ViewPager.OnPageChangeListener?) {
        pageChangeListener = listener
    }

    private fun selectTab(position: Int) {
        for (i in 0 until tabContainer.childCount) {
            tabContainer.getChildAt(i).isSelected = i == position
        }
        tabContainer.getChildAt(position)?.let { tab ->
            post { smoothScrollTo(tab.left - (width - tab.width) / 2, 0) }
        }
    }
}
