/*
 * Launches TaskReleaseActivity with a TaskDetail stored under the "detail" extra, and can be
 * called from a Context, a View or a Fragment. The View and Fragment forms first find a host and
 * then go through the Context form. Two more helpers finish the activity after its exit transition
 * and pass new intents to TaskReleaseActivityBuilder.
 */
package com.milavex.module.plaza

import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.view.View

import androidx.core.app.ActivityCompat

import com.bennyhuo.tieguanyin.runtime.core.ActivityBuilder
import com.milavex.bean.plaza.TaskDetail

////////////////////////////////////////////////////START Activity StartBuilder////////////////////////////////////////////////////
fun Context.startTaskReleaseActivity(detail: TaskDetail) {
    ActivityBuilder.init(this)
    val _intent = Intent(this, TaskReleaseActivity::class.java)
    _intent.putExtra("detail", detail)
    ActivityBuilder.startActivity(this, _intent, null, -1, -1)
}
fun View.startTaskReleaseActivity(detail: TaskDetail) {
    // If no activity can be found for this view, the safe call means nothing is started.
    ActivityBuilder.findProperActivity(this)?.startTaskReleaseActivity(detail)
}
fun Fragment.startTaskReleaseActivity(detail: TaskDetail) {
    // A fragment whose view is null, for example before its view is created or after it is
    // destroyed, starts nothing.
    view?.startTaskReleaseActivity(detail)
}
////////////////////////////////////////////////////END Activity StartBuilder////////////////////////////////////////////////////

fun TaskReleaseActivity.smartFinish() {
    // ActivityCompat waits for the exit transition where the platform supports it; otherwise it
    // simply finishes.
    ActivityCompat.finishAfterTransition(this)
}

fun TaskReleaseActivity.processNewIntent(intent: Intent?, updateIntent: Boolean = true) {
    TaskReleaseActivityBuilder.processNewIntent(this, intent, updateIntent)
}
