/*
 * Handles the payment data that payProtection returns: pay types 1 and 2 start a payment through
 * PayUtils, and any other type does nothing.
 */
package com.milavex.module.dynamic.userCenter

import com.milavex.bean.plaza.PayMent
import com.milavex.utils.PayUtils

internal class PayResultHandler(private val chosen: PayTypeChosenAction, val type: Int) : (PayMent) -> Unit {
    override fun invoke(payMent: PayMent) {
        when (type) {
            1, 2 -> {
                // A null pay_content is passed on as an empty string.
                PayUtils.getInstance(chosen.selection.activity).pay(type, payMent.pay_content.orEmpty())
            }
        }
    }
}
