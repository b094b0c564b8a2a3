/*
 * Chat panel action: picking a file in a chooser dialog sends it as a file message to the current
 * session's account.
 */
package com.milavex.module.message.im.action

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.files.fileChooser
import com.netease.nim.uikit.business.session.actions.BaseAction
import com.netease.nimlib.sdk.msg.MessageBuilder

class FileAction(iconResId: Int, titleId: Int) : BaseAction(iconResId, titleId) {
    override fun onClick() {
        val dialog = MaterialDialog(activity)
        dialog.fileChooser { dialog, file ->
            val message = MessageBuilder.createFileMessage(
             account, sessionType, file, file.name
            )
            // Sends before dismissing, using the file's own name as the displayed name.
            sendMessage(message)
            dialog.dismiss()
        }
        dialog.show()
    }
}
