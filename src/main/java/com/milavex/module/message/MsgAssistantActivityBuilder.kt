/*
 * Starts MsgAssistantActivity with a required account string from a Context, View or Fragment,
 * where the View and Fragment forms resolve a host and call the Context form. It also adds a
 * transition-aware finish and forwards new intents to MsgAssistantActivityBuilder.
 */
package com.milavex.module.message

import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.core.app.ActivityCompat
import com.bennyhuo.tieguanyin.runtime.core.ActivityBuilder

fun Context.startMsgAssistantActivity(account: String) {

    ActivityBuilder.init(this)

    val likeIntent = Intent(this, MsgAssistantActivity::class.java)
    likeIntent.putExtra("account", account)
    // The account travels only as the intent extra under the key account, so the receiving side
    // must read that same key.
    ActivityBuilder.startActivity(this, likeIntent, null, -1, -1)
}

fun View.startMsgAssistantActivity(account: String) {
    // If no activity can be found for this view, the call silently does nothing.
    ActivityBuilder.findProperActivity(this)?.startMsgAssistantActivity(account)

}

fun Fragment.startMsgAssistantActivity(account: String) {
    this.view?.startMsgAssistantActivity(account)
}

fun MsgAssistantActivity.smartFinish() {
    ActivityCompat.finishAfterTransition(this)
}

fun MsgAssistantActivity.processNewIntent(intent: Intent?, updateIntent: Boolean = true) {
    MsgAssistantActivityBuilder.processNewIntent(this, intent, updateIntent)
}
