/*
 * Launch helpers for NewFriendActivity, where the View and Fragment forms resolve a host and fall
 * back to the Context form. That form puts the account string into the intent under the key
 * account. smartFinish ends the activity with ActivityCompat.finishAfterTransition, and
 * processNewIntent forwards to NewFriendActivityBuilder.
 */
package com.milavex.module.message

import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.core.app.ActivityCompat
import com.bennyhuo.tieguanyin.runtime.core.ActivityBuilder

fun Context.startNewFriendActivity(account: String) {

    ActivityBuilder.init(this)

    val likeIntent = Intent(this, NewFriendActivity::class.java)
    likeIntent.putExtra("account", account)
    ActivityBuilder.startActivity(this, likeIntent, null, -1, -1)
}

fun View.startNewFriendActivity(account: String) {
    // Does nothing when no activity can be found for the view.
    ActivityBuilder.findProperActivity(this)?.startNewFriendActivity(account)

}

/**
 * Does nothing when the fragment has no view yet.
 */
fun Fragment.startNewFriendActivity(account: String) {
    this.view?.startNewFriendActivity(account)
}

fun NewFriendActivity.smartFinish() {
    ActivityCompat.finishAfterTransition(this)
}

fun NewFriendActivity.processNewIntent(intent: Intent?, updateIntent: Boolean = true) {
    NewFriendActivityBuilder.processNewIntent(this, intent, updateIntent)
}
