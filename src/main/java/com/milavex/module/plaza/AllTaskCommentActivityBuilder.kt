/*
 * Typed launch helpers for AllTaskCommentActivity. The Context version builds the intent with the
 * task_id extra and starts it. The View and Fragment versions find a Context and pass the call to
 * it.
 */
package com.milavex.module.plaza

import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.core.app.ActivityCompat
import com.bennyhuo.tieguanyin.runtime.core.ActivityBuilder

public inline fun Context.startAllTaskCommentActivity(task_id: Int) {
    ActivityBuilder.init(this)
    val intent = Intent(this, AllTaskCommentActivity::class.java)
    intent.putExtra("task_id", task_id)
    ActivityBuilder.startActivity(this, intent, null, -1, -1)
}

public inline fun View.startAllTaskCommentActivity(task_id: Int) {
    // If no activity can be found for this view, the safe call skips the launch and nothing
    // happens.
    ActivityBuilder.findProperActivity(this)?.startAllTaskCommentActivity(task_id)
}

public inline fun Fragment.startAllTaskCommentActivity(task_id: Int) {
    // Before the fragment's view exists, or after it is destroyed, view is null and no activity is
    // started.
    view?.startAllTaskCommentActivity(task_id)
}

public inline fun AllTaskCommentActivity.processNewIntent(intent: Intent?, updateIntent: Boolean = true) {
    AllTaskCommentActivityBuilder.processNewIntent(this, intent, updateIntent)
}

public inline fun AllTaskCommentActivity.smartFinish() = ActivityCompat.finishAfterTransition(this)
