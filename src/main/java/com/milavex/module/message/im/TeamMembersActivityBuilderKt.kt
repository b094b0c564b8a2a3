/*
 * Extension functions that open TeamMembersActivity from a Context, View or Fragment. All of them
 * end in the Context version, which stores the Team as a Serializable extra. There are also
 * helpers to finish with a transition and to route a new intent.
 */
package com.milavex.module.message.im

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.view.View

import androidx.core.app.ActivityCompat

import com.bennyhuo.tieguanyin.runtime.core.ActivityBuilder
import com.netease.nimlib.sdk.team.model.Team
import java.io.Serializable

/**
 * Starts the screen with the team under the "ext.team" extra that onCreate reads.
 */
public fun Context.startTeamMembersActivity(team: Team): Unit {
    ActivityBuilder.init(this)
    val intent = Intent(this, TeamMembersActivity::class.java)
    intent.putExtra("ext.team", team as Serializable)
    ActivityBuilder.startActivity(this, intent, null, -1, -1)
}
public fun View.startTeamMembersActivity(team: Team): Unit {
    // Does nothing when no Activity can be found for this view.
    ActivityBuilder.findProperActivity(this)?.startTeamMembersActivity(team)
}
public fun Fragment.startTeamMembersActivity(team: Team): Unit {
    // A fragment without a view starts nothing.
    view?.startTeamMembersActivity(team)
}
public fun TeamMembersActivity.smartFinish(): Unit {
    // Plays any exit transition before finishing.
    ActivityCompat.finishAfterTransition(this)
}
public fun TeamMembersActivity.processNewIntent(intent: Intent?, updateIntent: Boolean = true): Unit {
    TeamMembersActivityBuilder.processNewIntent(this,intent,updateIntent)
}
