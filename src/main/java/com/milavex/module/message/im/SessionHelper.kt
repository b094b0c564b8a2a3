package com.milavex.module.message.im

import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.api.model.session.SessionCustomization
import com.netease.nim.uikit.business.session.actions.BaseAction
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.milavex.R
import com.milavex.module.message.im.action.FileAction
import com.milavex.module.message.im.attachment.CustomAttachParser

/**
 * 会话相关的初始化
 */
object SessionHelper {

    /**
     * Registers the parser of the app's custom message attachments (recharge, purchase, friend,
     * service update, order confirmation) and adds the file action to one-to-one and team chats.
     */
    fun init() {
        NIMClient.getService(MsgService::class.java).registerCustomAttachmentParser(CustomAttachParser())

        val customization = SessionCustomization()
        // No icon of its own: 0 leaves the panel's default.
        customization.actions = arrayListOf<BaseAction>(FileAction(0, R.string.chat_action_file))
        NimUIKit.setCommonP2PSessionCustomization(customization)
        NimUIKit.setCommonTeamSessionCustomization(customization)
    }
}
