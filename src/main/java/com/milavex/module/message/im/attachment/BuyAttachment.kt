/*
 * Wraps a BuyMsg as a custom message attachment whose JSON form is the bean's serialized fields.
 */
package com.milavex.module.message.im.attachment

import com.lxj.androidktx.core.toJson

class BuyAttachment : CustomAttachment() {
    var buyBean: BuyMsg? = null
    override fun toJson(send: Boolean): String {
        return buyBean?.toJson() ?: ""
    }

    override fun toString(): String {
        return buyBean.toString()
    }
}
