package com.milavex.module.message.im

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.core.app.ActivityCompat
import com.bennyhuo.tieguanyin.runtime.core.ActivityBuilder

/**
 * Start activity TeamInfoActivity with calling startActivity(android.content.Intent).
 *
 * Original class: com.milavex.module.message.im.TeamInfoActivity
 */
fun Context.startTeamInfoActivity(infoType:Int? = null, sessionId:String? = null, teamId:Int? = null) {
    // ActivityBuilder is initialised before the intent is started.
    ActivityBuilder.init(this)
    val intent = Intent(this, TeamInfoActivity::class.java)
    // A null argument is still put as an extra under its key.
    intent.putExtra("infoType", infoType)
    intent.putExtra("sessionId", sessionId)
    intent.putExtra("teamId", teamId)
    // Starts with no options, and -1 is passed for both of the last two arguments.
    ActivityBuilder.startActivity(this, intent, null, -1, -1)
}

/**
 * Start activity TeamInfoActivity with calling [startActivity][android.content.Context.startActivity].
 *
 * Original class: com.milavex.module.message.im.TeamInfoActivity
 */
fun View.startTeamInfoActivity(infoType:Int? = null, sessionId:String? = null, teamId:Int? = null) {
    // Does nothing when no activity can be found for this view.
    ActivityBuilder.findProperActivity(this)?.startTeamInfoActivity(infoType, sessionId, teamId)
}

/**
 * Start activity TeamInfoActivity with calling [startActivity][android.app.Fragment.startActivity].
 *
 * Original class: com.milavex.module.message.im.TeamInfoActivity
 */
fun Fragment.startTeamInfoActivity(infoType:Int? = null, sessionId:String? = null, teamId:Int? = null) {
    // Does nothing when the fragment has no view yet.
    view?.startTeamInfoActivity(infoType, sessionId, teamId)
}

/**
 * Finish activity TeamInfoActivity.
 *
 * Original class: com.milavex.module.message.im.TeamInfoActivity
 */
fun TeamInfoActivity.smartFinish() {
    // Finishes through ActivityCompat.finishAfterTransition, so a running shared-element
    // transition can play before the activity closes.
    ActivityCompat.finishAfterTransition(this as Activity)
}

/**
 * Process the intent from [onNewIntent][android.app.Activity.onNewIntent] and set the activity extras.
 *
 * Original class: com.milavex.module.message.im.TeamInfoActivity
 */
fun TeamInfoActivity.processNewIntent(intent: Intent?, updateIntent: Boolean = true) {
    TeamInfoActivityBuilder.processNewIntent(this, intent, updateIntent)
}
