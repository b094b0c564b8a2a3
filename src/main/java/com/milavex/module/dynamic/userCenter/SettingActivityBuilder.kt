/*
 * Provides launch helpers that open SettingActivity with the friend flag and otherSideId as intent
 * extras. The View and Fragment forms delegate to the Context form, and two more helpers finish or
 * refresh an open SettingActivity.
 */
package com.milavex.module.dynamic.userCenter

import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.core.app.ActivityCompat
import com.bennyhuo.tieguanyin.runtime.core.ActivityBuilder

fun Context.startSettingActivity(friend:Boolean,otherSideId:Int)
    = ActivityBuilder.init(this).let {
    val intent = Intent(this,SettingActivity::class.java)
    // The extra keys match the activity's property names friend and otherSideId.
    intent.putExtra("friend" , friend)
    intent.putExtra("otherSideId" , otherSideId)
    ActivityBuilder.startActivity(this, intent, null, -1, -1)
}

/**
 * Finds the activity hosting this view and does nothing if none is found.
 */
fun View.startSettingActivity(friend: Boolean,otherSideId:Int) {
    ActivityBuilder.findProperActivity(
        this
    )?.let {
        it.startSettingActivity(friend, otherSideId)
    }
}

fun Fragment.startSettingActivity(friend: Boolean,otherSideId:Int) {
    // Does nothing when the fragment has no view yet.
    this.view?.startSettingActivity(friend,otherSideId)
}

fun SettingActivity.smartFinish() {
    ActivityCompat.finishAfterTransition(this)
}

/**
 * Passes the intent to SettingActivityBuilder.processNewIntent, and updateIntent defaults to true.
 */
fun SettingActivity.processNewIntent(intent:Intent?, updateIntent:Boolean = true) = SettingActivityBuilder.processNewIntent(this,intent, updateIntent)
