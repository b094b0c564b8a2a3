/*
 * Wraps a RechargeMsg in a custom attachment and exposes it as JSON.
 */
package com.milavex.module.message.im.attachment

import com.lxj.androidktx.core.toJson

class RechargeAttachment : CustomAttachment() {
    var rechargeBean: RechargeMsg? = null

    override fun toJson(send: Boolean): String {
        // The send flag is ignored; with no bean set, this returns an empty string, not JSON.
        return rechargeBean?.toJson() ?: ""
    }

    override fun toString(): String {
        // With no bean set, this returns the text "null".
        return rechargeBean.toString()
    }

}
