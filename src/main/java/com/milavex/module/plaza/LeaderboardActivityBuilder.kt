/*
 * Extension functions that start LeaderboardActivity from a Context, View or Fragment, plus
 * helpers to finish it after its transition or handle a new intent. All of them delegate to the
 * tieguanyin ActivityBuilder runtime. The View version first finds its host activity. The Fragment
 * version goes through its view, so nothing starts while the fragment has no view.
 */
package com.milavex.module.plaza

import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.core.app.ActivityCompat

fun Context.startLeaderboardActivity() {
    com.bennyhuo.tieguanyin.runtime.core.ActivityBuilder.init(this)

    val intent = Intent(this, com.milavex.module.plaza.LeaderboardActivity::class.java)
    com.bennyhuo.tieguanyin.runtime.core.ActivityBuilder.startActivity(this, intent, null, -1, -1)
}

fun View.startLeaderboardActivity() {
    com.bennyhuo.tieguanyin.runtime.core.ActivityBuilder.findProperActivity(this)?.startLeaderboardActivity()
}

fun Fragment.startLeaderboardActivity() {
    view?.startLeaderboardActivity()
}

fun LeaderboardActivity.smartFinish() {
    ActivityCompat.finishAfterTransition(this)
}

fun LeaderboardActivity.processNewIntent(newIntent: Intent?, updateIntent: Boolean = true) {
    com.milavex.module.plaza.LeaderboardActivityBuilder.processNewIntent(this, newIntent, updateIntent)
}
