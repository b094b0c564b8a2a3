/*
 * Provides launch helpers for UserGroupsActivity from a Context, a View or a Fragment. All of them
 * end in the Context version, which puts searchUserId into the intent. The remaining helpers
 * finish the activity after its transition or pass a new intent to the generated builder.
 */
@file:JvmName("UserGroupsActivityBuilderKt")

package com.milavex.module.dynamic

import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.view.View

import androidx.core.app.ActivityCompat

import com.bennyhuo.tieguanyin.runtime.core.ActivityBuilder

fun Context.startUserGroupsActivity(searchUserId: Int) {
    ActivityBuilder.init(this)
    val intent = Intent(this, UserGroupsActivity::class.java)
    intent.putExtra("searchUserId", searchUserId)
    ActivityBuilder.startActivity(this, intent, null, -1, -1)
}

fun View.startUserGroupsActivity(searchUserId: Int) {
    // Looks up the Activity hosting this view; if none is found, nothing is started.
    ActivityBuilder.findProperActivity(this)?.startUserGroupsActivity(searchUserId)
}

fun Fragment.startUserGroupsActivity(searchUserId: Int) {
    // A fragment with no view yet silently starts nothing.
    view?.startUserGroupsActivity(searchUserId)
}

fun UserGroupsActivity.smartFinish() {
    ActivityCompat.finishAfterTransition(this)
}

/**
 * Passes the new intent to UserGroupsActivityBuilder. updateIntent defaults to true.
 */
fun UserGroupsActivity.processNewIntent(intent: Intent?, updateIntent: Boolean = true) {
    UserGroupsActivityBuilder.processNewIntent(this, intent, updateIntent)
}
