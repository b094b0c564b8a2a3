/*
 * Gives MVP fragments the same pull-to-refresh and load-more wiring as the activity base, but it
 * sets up in onViewCreated and looks for the refresh layout only inside the fragment's own view.
 * The RefreshConfig from the subclass, or the default, drives every setting, including whether
 * load-more is enabled. Gestures go to doRefresh and doLoadMore, and the subclass then stops the
 * animation through getDataEnd or a finish method. The layout reference is private, so those
 * finish methods are the only way to end an animation.
 */
package com.uber.baselibrary.common

import android.os.Bundle
import android.view.View
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.uber.baselibrary.R
import com.uber.baselibrary.mvp.BaseMVPFragment
import com.uber.baselibrary.mvp.BasePresenter

abstract class BaseRefreshFragment<P : BasePresenter<out BaseMVPFragment<out P>>> : BaseMVPFragment<P>() {
    /**
     * Assigned only inside initRefresh when the layout is present; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var config: RefreshConfig

    private var refreshLayout: SmartRefreshLayout? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // By onViewCreated the fragment's view exists, so the lookup in initRefresh has a tree to
        // search.
        initRefresh()
    }

    protected fun initRefresh() {
        // Searches the fragment's view tree, not the host activity's, so each fragment needs its
        // own R.id.refresh view.
        refreshLayout = view?.findViewById<View>(R.id.refresh) as SmartRefreshLayout
        refreshLayout?.let {
            config = initRefreshConfig() ?: RefreshConfig.default
            it.setDragRate(config.dragRate)
            it.setEnableRefresh(config.refreshEnable)
            // Unlike the activity base, load-more here follows config.loadMoreEnable.
            it.setEnableLoadMore(config.loadMoreEnable)
            it.setEnableAutoLoadMore(config.autoLoadMoreEnable)
            it.setNestedScrollingEnabled(config.nestedScrollEnable)
            it.setEnableOverScrollBounce(config.overScrollBounceEnable)
            it.setDisableContentWhenLoading(config.disableContentWhenLoading)
            it.setDisableContentWhenRefresh(config.disableContentWhenRefresh)
            it.setEnableLoadMoreWhenContentNotFull(config.loadMoreWhenContentNotFull)
            it.setEnableOverScrollDrag(config.overScrollDrag)
            it.setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(it: RefreshLayout) {
                    // Ends only when the subclass calls finishRefresh or getDataEnd.
                    doRefresh()
                }
            })
            it.setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore(it: RefreshLayout) {
                    doLoadMore()
                }
            })
        }
    }

    fun finishRefresh() {
        refreshLayout?.finishRefresh()
    }

    fun finishLoadMore() {
        refreshLayout?.finishLoadMore()
    }

    /**
     * Page 1 is treated as a refresh and any other page as load more. For example, page 2
     * calls finishLoadMore().
     */
    fun getDataEnd() {
        if (page == 1) finishRefresh() else finishLoadMore()
    }

    /**
     * init refresh config, return null to use default config
     */
    abstract fun initRefreshConfig(): RefreshConfig?

    /**
     * the page for your refresh
     */
    abstract var page: Int

    /**
     * do your refresh work here
     */
    abstract fun doRefresh()

    /**
     * do your load more work here
     */
    abstract fun doLoadMore()
}
