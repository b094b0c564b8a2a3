/*
 * Immutable order-confirmation record that Java serialization can carry and that a multi-type list
 * adapter places by item type.
 */
package com.milavex.module.message.im.attachment

import com.chad.library.adapter.base.entity.MultiItemEntity

import java.io.Serializable

/**
 * 订单确认状态信息
 */
data class OrderConfirm(val add_time: String, val order_no: String, val step_info: String, val title: String, val type: Int) :
    MultiItemEntity,
    Serializable {
    /**
     * The constant 5 tells the adapter which row layout this record uses.
     */
    override fun getItemType(): Int = 5

}
