/*
 * Immutable recharge record holding amount and order number, Java-serializable, placed by a
 * multi-type adapter through its item type.
 */
package com.milavex.module.message.im.attachment

import com.chad.library.adapter.base.entity.MultiItemEntity

import java.io.Serializable

data class RechargeMsg(val add_time: String, val amount: String, val order_no: String, val title: String, val type: Int) :
    MultiItemEntity,
    Serializable {
    /**
     * Type 1 picks this record's row layout.
     */
    override fun getItemType(): Int = 1

}
