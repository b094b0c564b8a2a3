/*
 * Launchers for TaskCategoryActivity that carry no extras. The View and Fragment versions find a
 * host Activity and then call the Context version. Thin wrappers cover finishing with a transition
 * and handling a new intent.
 */
package com.milavex.module.plaza

import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.core.app.ActivityCompat
import com.bennyhuo.tieguanyin.runtime.core.ActivityBuilder

fun Context.startTaskCategoryActivity() {
    ActivityBuilder.init(this)
    // The screen takes no arguments, so the Intent gets no extras.
    val intent = Intent(this, TaskCategoryActivity::class.java)

    ActivityBuilder.startActivity(this, intent, null, -1, -1)
}

/**
 * Extension for [View]
 */
fun View.startTaskCategoryActivity() {
    // Does nothing if no Activity can be found for this view.
    ActivityBuilder.findProperActivity(this)?.startTaskCategoryActivity()
}

/**
 * Extension for [Fragment]
 */
fun Fragment.startTaskCategoryActivity() {
    // Launches nothing when the fragment has no view.
    view?.startTaskCategoryActivity()
}

/**
 * Wrapper for [ActivityCompat.finishAfterTransition].
 */
fun TaskCategoryActivity.smartFinish() {
    ActivityCompat.finishAfterTransition(this)
}

/**
 * Wrapper for [TaskCategoryActivityBuilder.processNewIntent].
 */
fun TaskCategoryActivity.processNewIntent(intent: Intent?, updateIntent: Boolean = true) {
    TaskCategoryActivityBuilder.processNewIntent(this, intent, updateIntent)
}
