/*
 * Payload that Gson fills from an attachment's JSON; field names must match the JSON keys.
 */
package com.milavex.module.message.im.attachment

import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

data class BuyMsg(
    val add_time: String,
    val address: String,
    val amount: String,
    val number: Int,
    val order_no: String,
    val paytype: String,
    val title: String,
    val type: Int,
    val user_name: String,
    val user_phone: String
):Serializable, MultiItemEntity {
    /**
     * Fixed type 2 picks this row's layout in multi-type lists.
     */
    override fun getItemType(): Int {
        return 2
    }
}
