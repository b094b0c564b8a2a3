package com.milavex.presenter.dynamic.user_center

import com.uber.baselibrary.mvp.BasePresenter
import com.milavex.module.dynamic.userCenter.VlogFragment

/**
 * vlog
 */
class UVlogPresenter : BasePresenter<VlogFragment>()
