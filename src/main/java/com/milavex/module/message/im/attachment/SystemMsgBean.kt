/*
 * System-message record whose every field may be null, Java-serializable and placed by a
 * multi-type adapter through its item type.
 */
package com.milavex.module.message.im.attachment

import com.chad.library.adapter.base.entity.MultiItemEntity

import java.io.Serializable

data class SystemMsgBean(val type: String?,
                         val status: Int?,
                         val title: String?,
                         val smallTitle: String?,
                         val msgContent: String?) : MultiItemEntity, Serializable {
    /**
     * Returns 1, the same item type RechargeMsg reports.
     */
    override fun getItemType(): Int = 1

}
