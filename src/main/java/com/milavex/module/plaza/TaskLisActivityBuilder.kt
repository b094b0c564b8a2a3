/*
 * Extension functions that start TaskLisActivity from a Context, View or Fragment, with no extras.
 */
package com.milavex.module.plaza

import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.core.app.ActivityCompat
import com.bennyhuo.tieguanyin.runtime.core.ActivityBuilder

fun Context.startTaskLisActivity() {
    ActivityBuilder.init(this)
    val intent = Intent(this, TaskLisActivity::class.java)


    ActivityBuilder.startActivity(this, intent, null, -1, -1)
}

fun View.startTaskLisActivity() {
    // If no hosting activity is found, nothing starts.
    ActivityBuilder.findProperActivity(this)?.startTaskLisActivity()
}

fun Fragment.startTaskLisActivity() {
    // A fragment without a view starts nothing.
    view?.startTaskLisActivity()
}

fun TaskLisActivity.smartFinish() {
    ActivityCompat.finishAfterTransition(this)
}

fun TaskLisActivity.processNewIntent(intent: Intent?, updateIntent: Boolean = true) {
    TaskLisActivityBuilder.processNewIntent(this, intent, updateIntent)
}
