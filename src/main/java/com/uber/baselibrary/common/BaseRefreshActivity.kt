/*
 * Gives MVP activities pull-to-refresh and load-more through a SmartRefreshLayout with id refresh.
 * Right after super.onCreate it finds that layout, applies a RefreshConfig from the subclass or
 * the default, and routes the two gestures to doRefresh and doLoadMore. The subclass loads its
 * data, tracks page, and then calls getDataEnd or a finish method to stop the matching animation.
 * The content view must already be set when super.onCreate returns, or no layout is found and
 * every refresh call does nothing.
 */
package com.uber.baselibrary.common

import android.os.Bundle
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.uber.baselibrary.R
import com.uber.baselibrary.mvp.BaseMVPActivity
import com.uber.baselibrary.mvp.BasePresenter

abstract class BaseRefreshActivity<P : BasePresenter<out BaseMVPActivity<out P>>> : BaseMVPActivity<P>() {
    /**
     * Assigned only when the refresh layout is found; reading it otherwise throws
     * UninitializedPropertyAccessException.
     */
    lateinit var config: RefreshConfig

    /**
     * Stays null when the content view has no R.id.refresh view, turning finishRefresh and
     * finishLoadMore into no-ops.
     */
    var refreshLayout: SmartRefreshLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate so the view lookup can see the content view set there.
        initRefresh()
    }

    protected fun initRefresh() {
        refreshLayout = findViewById(R.id.refresh)
        refreshLayout?.let {
            // A null result from initRefreshConfig selects RefreshConfig.default, so subclasses
            // only override what they need.
            config = initRefreshConfig() ?: RefreshConfig.default
            it.setDragRate(config.dragRate)
            it.setEnableRefresh(config.refreshEnable)
            it.setEnableLoadMore(true)
            it.setEnableAutoLoadMore(config.autoLoadMoreEnable)
            it.setNestedScrollingEnabled(config.nestedScrollEnable)
            it.setEnableOverScrollBounce(config.overScrollBounceEnable)
            it.setDisableContentWhenLoading(config.disableContentWhenLoading)
            it.setDisableContentWhenRefresh(config.disableContentWhenRefresh)
            it.setEnableLoadMoreWhenContentNotFull(config.loadMoreWhenContentNotFull)
            it.setEnableOverScrollDrag(config.overScrollDrag)
            it.setOnRefreshListener(object : OnRefreshListener {
                // The RefreshLayout argument is ignored; the refresh animation keeps running until
                // finishRefresh or getDataEnd is called.
                override fun onRefresh(it: RefreshLayout) {
                    doRefresh()
                }
            })
            it.setOnLoadMoreListener(object : OnLoadMoreListener {
                // Likewise, the load-more spinner runs until finishLoadMore or getDataEnd is
                // called.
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
     * Page 1 means the data came from a pull-to-refresh, so that animation is stopped; any other
     * page stops load more. For example, page 3 calls finishLoadMore().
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
