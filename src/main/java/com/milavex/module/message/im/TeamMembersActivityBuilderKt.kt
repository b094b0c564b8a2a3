package com.milavex.module.message.im

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.view.View

import androidx.core.app.ActivityCompat

import com.bennyhuo.tieguanyin.runtime.core.ActivityBuilder

/**
 * Starts the screen with no extras attached, so nothing here supplies the "ext.team" value that
 * onCreate reads.
 */
public fun Context.startTeamMembersActivity(): Unit {
    ActivityBuilder.init(this)
    val intent = Intent(this, TeamMembersActivity::class.java)
    ActivityBuilder.startActivity(this, intent, null, -1, -1)
}
public fun View.startTeamMembersActivity(): Unit {
    // Does nothing when no hosting Activity can be found for this view.
    ActivityBuilder.findProperActivity(this)?.startTeamMembersActivity()
}
public fun Fragment.startTeamMembersActivity(): Unit {
    // Does nothing when the fragment has no view yet or has already lost it.
    view?.startTeamMembersActivity()
}
public fun TeamMembersActivity.smartFinish(): Unit {
    ActivityCompat.finishAfterTransition(this)
}
public fun TeamMembersActivity.processNewIntent(intent: Intent?, updateIntent: Boolean = true): Unit {
    TeamMembersActivityBuilder.processNewIntent(this,intent,updateIntent)
}
