package com.uber.baselibrary.mvp

import com.uber.baselibrary.common.BaseActivity

/**
 * Activity with a presenter. The presenter is created from the type argument P on first use and
 * has this activity attached as its view.
 */
abstract class BaseMVPActivity<P : BasePresenter<*>> : BaseActivity() {

    val presenter: P by lazy { createPresenter<P>(this) }
        @JvmName("presenter") get

    fun getPresenter(): P = presenter
}
