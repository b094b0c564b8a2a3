/*
 * Immutable service-update record with step details, Java-serializable, placed by a multi-type
 * adapter through its item type.
 */
package com.milavex.module.message.im.attachment

import com.chad.library.adapter.base.entity.MultiItemEntity

import java.io.Serializable

data class ServiceUpdateMsg(val add_time: String, val order_no: String, val step_info: String, val title: String, val type: Int) :
    MultiItemEntity,
    Serializable {
    /**
     * Type 4 picks this record's row layout.
     */
    override fun getItemType(): Int = 4

}
