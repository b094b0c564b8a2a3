/*
 * Top-level launchers for DeployActivity that put data and text into an Intent under the keys
 * "data" and "text". The View and Fragment overloads first find an activity context and then hand
 * off to the Context version. If no activity can be found, they start nothing.
 */
package com.milavex.module.plaza

import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.core.app.ActivityCompat
import com.bennyhuo.tieguanyin.runtime.core.ActivityBuilder

fun startDeployActivity(context: Context, data: String? = null, text: String? = null) {
    ActivityBuilder.init(context)
    val activity = Intent(context, DeployActivity::class.java).apply {
        putExtra("data", data)
        putExtra("text", text)
    }
    ActivityBuilder.startActivity(context, activity, null, -1, -1)
}

fun startDeployActivity(view: View, data: String? = null, text: String? = null) {
    val activity = ActivityBuilder.findProperActivity(view)
    activity?.let {
        startDeployActivity(it, data, text)
    }
}

fun startDeployActivity(fragment: Fragment, data: String? = null, text: String? = null) {
    // A Fragment has no view before its view is created or after it is destroyed; in that case no
    // screen is launched.
    val activity = fragment.view
    activity?.let {
        startDeployActivity(it, data, text)
    }
}


fun DeployActivity.smartFinish() {
    // Plays the exit transition, including shared elements, where the platform supports it;
    // otherwise it finishes the activity normally.
    ActivityCompat.finishAfterTransition(this)
}

fun DeployActivity.processNewIntent(intent: Intent?, updateIntent: Boolean = true) {
    DeployActivityBuilder.processNewIntent(this, intent, updateIntent)
}
