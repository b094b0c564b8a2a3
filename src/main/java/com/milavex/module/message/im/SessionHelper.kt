package com.milavex.module.message.im

import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.milavex.module.message.im.attachment.CustomAttachParser

/**
 * 会话相关的初始化
 */
object SessionHelper {

    /**
     * Registers the parser of the app's custom message attachments (recharge, purchase, friend,
     * service update, order confirmation).
     */
    fun init() {
        NIMClient.getService(MsgService::class.java).registerCustomAttachmentParser(CustomAttachParser())
    }
}
