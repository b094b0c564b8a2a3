package com.uber.baselibrary.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.AbsListView
import android.widget.ListView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * SwipeRefreshLayout that also reports load-more: when the ListView given to setChildView is
 * scrolled to its last row and no load is running, the OnLoadListener is called.
 */
class RefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SwipeRefreshLayout(context, attrs) {

    private var listView: ListView? = null
    private var onLoadListener: OnLoadListener? = null

    /**
     * true while a load started by onLoad is running; the owner sets it back to false when done.
     */
    var loading = false

    interface OnLoadListener {
        fun onLoad()
    }

    fun setOnLoadListener(listener: OnLoadListener) {
        onLoadListener = listener
    }

    fun setChildView(listView: ListView) {
        this.listView = listView
        listView.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}

            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                val atBottom = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                if (atBottom && !loading && !isRefreshing) {
                    loading = true
                    onLoadListener?.onLoad()
                }
            }
        })
    }
}
