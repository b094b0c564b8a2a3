/*
 * Launchers for TaskDetailsActivity that put the required Int task_id into the Intent. The View
 * and Fragment versions pass the id through unchanged to the Context version by way of a host
 * Activity. Thin wrappers cover finishing with a transition and handling a new intent.
 */
package com.milavex.module.plaza

import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.core.app.ActivityCompat
import com.bennyhuo.tieguanyin.runtime.core.ActivityBuilder

fun Context.startTaskDetailsActivity(task_id: Int) {
    ActivityBuilder.init(this)
    val intent = Intent(this, TaskDetailsActivity::class.java)
    // Stored as an Int extra under the key task_id, so any reader must use the same key and type.
    intent.putExtra("task_id", task_id)

    ActivityBuilder.startActivity(this, intent, null, -1, -1)
}

/**
 * Extension for [View]
 */
fun View.startTaskDetailsActivity(task_id: Int) {
    // Returns without launching when no host Activity is found for the view.
    ActivityBuilder.findProperActivity(this)?.startTaskDetailsActivity(task_id)
}

/**
 * Extension for [Fragment]
 */
fun Fragment.startTaskDetailsActivity(task_id: Int) {
    // A fragment without a view, such as before its view is created or after it is destroyed,
    // launches nothing.
    view?.startTaskDetailsActivity(task_id)
}

/**
 * Wrapper for [ActivityCompat.finishAfterTransition].
 */
fun TaskDetailsActivity.smartFinish() {
    ActivityCompat.finishAfterTransition(this)
}

/**
 * Wrapper for [TaskDetailsActivityBuilder.processNewIntent].
 */
fun TaskDetailsActivity.processNewIntent(intent: Intent?, updateIntent: Boolean = true) {
    TaskDetailsActivityBuilder.processNewIntent(this, intent, updateIntent)
}
