package com.milavex.bean.plaza

/**
 * 支付内容
 */
data class PayMent(
    val is_need_pay: Int,
    val pay_content: String? = null
)
