package com.uber.baselibrary.common

/**
 * Settings handed to SmartRefreshLayout by BaseRefreshActivity and BaseRefreshFragment. default
 * is a new instance each time, so a screen can change it with apply { } without affecting others.
 */
class RefreshConfig {
    var dragRate = 0.5f
    var refreshEnable = true
    var loadMoreEnable = true
    var autoLoadMoreEnable = true
    var nestedScrollEnable = true
    var overScrollBounceEnable = true
    var disableContentWhenLoading = false
    var disableContentWhenRefresh = false
    var loadMoreWhenContentNotFull = true
    var overScrollDrag = false

    /**
     * Another name for loadMoreEnable.
     */
    var isLoadMoreEnable: Boolean
        get() = loadMoreEnable
        @JvmName("setIsLoadMoreEnable") set(value) {
            loadMoreEnable = value
        }

    companion object {
        val default: RefreshConfig
            @JvmName("defaultConfig") get() = RefreshConfig()

        fun getDefault(): RefreshConfig = default
    }
}
