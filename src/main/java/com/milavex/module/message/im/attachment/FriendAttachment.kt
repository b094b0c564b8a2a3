/*
 * Wraps a FriendMsg as a custom attachment; with no bean set, toJson yields an empty string.
 */
package com.milavex.module.message.im.attachment

import com.lxj.androidktx.core.toJson

class FriendAttachment : CustomAttachment()  {
    var friendBean:FriendMsg?=null
    override fun toJson(send: Boolean): String {
        return friendBean?.toJson() ?: ""
    }

    override fun toString(): String {
        return friendBean.toString()
    }
}
