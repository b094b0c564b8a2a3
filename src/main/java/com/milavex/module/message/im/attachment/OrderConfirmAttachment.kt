/*
 * Wraps an OrderConfirm in a custom attachment and exposes it as JSON.
 */
package com.milavex.module.message.im.attachment

import com.lxj.androidktx.core.toJson

class OrderConfirmAttachment : CustomAttachment() {
    var orderConfirmBean: OrderConfirm? = null

    override fun toJson(send: Boolean): String {
        // The send flag is ignored; with no bean set, this returns an empty string, not JSON.
        return orderConfirmBean?.toJson() ?: ""
    }

    override fun toString(): String {
        // With no bean set, Kotlin's nullable toString gives the text "null".
        return orderConfirmBean.toString()
    }

}
