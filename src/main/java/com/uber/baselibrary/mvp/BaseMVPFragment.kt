package com.uber.baselibrary.mvp

import com.uber.baselibrary.common.BaseFragment

/**
 * Fragment with a presenter. The presenter is created from the type argument P on first use and
 * has this fragment attached as its view.
 */
abstract class BaseMVPFragment<P : BasePresenter<*>> : BaseFragment() {

    val presenter: P by lazy { createPresenter<P>(this) }
}
