/*
 * Presenter type tied to OrderFragment through the BasePresenter base class.
 */
package com.milavex.module.myself.presenter

import com.uber.baselibrary.mvp.BasePresenter
import com.milavex.module.myself.fragment.OrderFragment

class OrderPresenter : BasePresenter<OrderFragment>() {

    fun getOrderList(){

    }
}
