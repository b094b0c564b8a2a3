/*
 * Starts OrgListActivity through the tieguanyin ActivityBuilder runtime from a Context, View or
 * Fragment, with View and Fragment calls reducing to the Context version.
 */
package com.milavex.module.message.im

import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.core.app.ActivityCompat
import com.bennyhuo.tieguanyin.runtime.core.ActivityBuilder

fun Context.startOrgListActivity() {
    ActivityBuilder.init(this)
    val intent = Intent(this, OrgListActivity::class.java)
    ActivityBuilder.startActivity(this, intent, null, -1, -1)
}

fun View.startOrgListActivity() {
    // Does nothing when no hosting activity can be found for the view.
    ActivityBuilder.findProperActivity(this)?.startOrgListActivity()
}

fun Fragment.startOrgListActivity() {
    // A fragment without a view starts nothing.
    view?.startOrgListActivity()
}

fun OrgListActivity.smartFinish() {
    ActivityCompat.finishAfterTransition(this)
}

fun OrgListActivity.processNewIntent(intent: Intent?, updateIntent: Boolean = true) {
    OrgListActivityBuilder.processNewIntent(this, intent, updateIntent)
}
