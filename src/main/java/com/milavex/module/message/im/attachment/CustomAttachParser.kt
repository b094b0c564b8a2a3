/*
 * Turns the raw JSON string the NIM SDK hands over for a custom message into a typed attachment.
 * The numeric "type" key is read first. Then the same full string is parsed by Gson into the bean
 * class matching that code and stored on a new attachment. Codes with no matching branch get an
 * empty SystemAttachment, and the raw text is logged.
 */
package com.milavex.module.message.im.attachment

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.error
import org.jetbrains.anko.info
import org.json.JSONObject

/**
 * Description  自定义消息附件解析
 */
class CustomAttachParser : MsgAttachmentParser {
    override fun parse(attach: String?): MsgAttachment {

        AnkoLogger("WJY").info { "自定义提醒:" + attach }
        // Dispatch reads only the top-level "type" key; Gson later reads the whole object, so
        // beans with a type field receive it too.
        val type = JSONObject(attach).get("type") as Int
        var attachment: CustomAttachment? = null
        try {
            when (type) {
                // Each branch creates the attachment before parsing, so a Gson failure leaves it
                // with a null bean rather than being null itself.
                101 -> {
                    attachment = RechargeAttachment()
                    attachment.rechargeBean = if (attach != null)
                        Gson().fromJson(
                            attach,
                            object : TypeToken<RechargeMsg>() {}.type
                        )
                    else
                        null
                }
                102 -> {
                    attachment = BuyAttachment()
                    attachment.buyBean = if (attach != null)
                        Gson().fromJson(attach, object : TypeToken<BuyMsg>() {}.type)
                    else
                        null
                }
                201 -> {
                    attachment = FriendAttachment()
                    attachment.friendBean = if (attach != null)
                        Gson().fromJson(attach, object : TypeToken<FriendMsg>() {}.type)
                    else
                        null
                }
                301 -> {
                    attachment = ServiceUpdateAttachment()
                    attachment.serviceUpdate = if (attach != null)
                        Gson().fromJson(attach, object : TypeToken<ServiceUpdateMsg>() {}.type)
                    else
                        null
                }
                302 -> {
                    attachment = OrderConfirmAttachment()
                    attachment.orderConfirmBean = if (attach != null)
                        Gson().fromJson(attach, object : TypeToken<OrderConfirm>() {}.type)
                    else
                        null
                }
                else -> {
                    // Unknown codes, e.g. 999, yield a SystemAttachment with no payload, and the
                    // raw string goes to the NIM error log.
                    attachment = SystemAttachment()
                    AnkoLogger("NIM").error { (attach ?: "null") }
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
        return attachment!!
    }
}
