/*
 * Friend notice payload that Gson fills from attachment JSON, keyed by these exact field names.
 */
package com.milavex.module.message.im.attachment

import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

data class FriendMsg(
    val frend_id: Int,
    val team_id: Int?,
    val time: String,
    val title: String,
    val type: Int,
    val user_name: String
):Serializable, MultiItemEntity {
    /**
     * View type 3 in multi-type lists.
     */
    override fun getItemType(): Int {
        return 3
    }
}
