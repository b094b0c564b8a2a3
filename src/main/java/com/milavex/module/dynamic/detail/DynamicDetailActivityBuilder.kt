/*
 * Extension functions that open DynamicDetailActivity from a Context, View or Fragment, plus
 * finish and new-intent helpers for the activity. A Fragment call goes through its view, and a
 * View call goes through the activity that ActivityBuilder finds, both ending in the Context
 * version; a null view or activity skips the launch silently.
 */
package com.milavex.module.dynamic.detail

import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.view.View

import androidx.core.app.ActivityCompat

import com.bennyhuo.tieguanyin.runtime.core.ActivityBuilder
import com.milavex.bean.dynamic.DynamicList
import com.milavex.bean.dynamic.QuestionData

fun Context.startDynamicDetailActivity(dynamicInfo: DynamicList?=null,questionInfo:QuestionData?=null) {
    ActivityBuilder.init(this)
    ActivityBuilder.startActivity(this, Intent(this, DynamicDetailActivity::class.java).apply {
        // The casts pick putExtra's Parcelable overload; null arguments are stored as null extras.
        putExtra("dynamicInfo", dynamicInfo as Parcelable?)
        putExtra("questionInfo", questionInfo as Parcelable?)
    }, null, -1, -1)
}


fun View.startDynamicDetailActivity(dynamicInfo: DynamicList?=null,questionInfo:QuestionData?=null) {
    ActivityBuilder.findProperActivity(this)?.startDynamicDetailActivity(dynamicInfo,questionInfo)
}

fun Fragment.startDynamicDetailActivity(dynamicInfo: DynamicList?=null,questionInfo:QuestionData?=null) {
    this.view?.startDynamicDetailActivity(dynamicInfo,questionInfo)
}

fun DynamicDetailActivity.smartFinish() {
    ActivityCompat.finishAfterTransition(this)
}

fun DynamicDetailActivity.processNewIntent(intent: Intent?, updateIntent: Boolean = true) {
    DynamicDetailActivityBuilder.processNewIntent(this, intent, updateIntent)
}
