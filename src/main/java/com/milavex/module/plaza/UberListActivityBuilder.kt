/*
 * Starts UberListActivity from a Context, a View or a Fragment, passing four optional Int extras
 * named after the activity's @Optional fields. Every extra is written, even when its value is
 * null. The View and Fragment forms find a host first and silently do nothing when there is none.
 */
package com.milavex.module.plaza

import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.view.View

import androidx.core.app.ActivityCompat

import com.bennyhuo.tieguanyin.runtime.core.ActivityBuilder

////////////////////////////////////////////////////START Activity StartBuilder////////////////////////////////////////////////////
fun Context.startUberListActivity(mOrgId: Int? = null, mVisibility: Int? = null, taskType: Int? = null, userType: Int? = null) {
    ActivityBuilder.init(this)
    val _intent = Intent(this, UberListActivity::class.java)
    _intent.putExtra("mOrgId", mOrgId)
    _intent.putExtra("mVisibility", mVisibility)
    _intent.putExtra("taskType", taskType)
    _intent.putExtra("userType", userType)
    ActivityBuilder.startActivity(this, _intent, null, -1, -1)
}
fun View.startUberListActivity(mOrgId: Int? = null, mVisibility: Int? = null, taskType: Int? = null, userType: Int? = null) {
    // A null result from findProperActivity means no activity is started.
    ActivityBuilder.findProperActivity(this)?.startUberListActivity(mOrgId, mVisibility, taskType, userType)
}
fun Fragment.startUberListActivity(mOrgId: Int? = null, mVisibility: Int? = null, taskType: Int? = null, userType: Int? = null) {
    // Nothing starts while the fragment has no view.
    view?.startUberListActivity(mOrgId, mVisibility, taskType, userType)
}
////////////////////////////////////////////////////END Activity StartBuilder////////////////////////////////////////////////////

fun UberListActivity.smartFinish() {
    // Finishes after the exit transition where it is supported, and plainly otherwise.
    ActivityCompat.finishAfterTransition(this)
}

fun UberListActivity.processNewIntent(intent: Intent?, updateIntent: Boolean = true) {
    UberListActivityBuilder.processNewIntent(this, intent, updateIntent)
}
