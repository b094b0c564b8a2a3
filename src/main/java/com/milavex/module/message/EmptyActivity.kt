/*
 * Opens a chat from a tapped notification. It reads the message list from the intent extra, starts
 * a one-to-one session with the first message's fromAccount or a team session for its sessionId,
 * and then closes itself.
 */
package com.milavex.module.message

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage

/**
 * 从通知栏收到消息，点击进入聊天
 */
class EmptyActivity : AppCompatActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val messages = intent.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT") as ArrayList<IMMessage>

        // The extra must hold at least one message; session types other than P2P and Team open
        // nothing.
        val message = messages[0]
        when(message.sessionType){
            SessionTypeEnum.P2P -> {
                NimUIKit.startP2PSession(this@EmptyActivity,message.fromAccount)
            }
            SessionTypeEnum.Team -> {
                NimUIKit.startTeamSession(this@EmptyActivity,message.sessionId)
            }
            else -> {}
        }

        // Finishing right away keeps this screen out of the back stack behind the chat.
        finish()
    }
}
