/*
 * Extension functions that start PayResultActivity from a Context, View or Fragment, all going
 * through the tieguanyin ActivityBuilder runtime. The Fragment version does nothing while its view
 * is null. smartFinish lets any finishing transition run before the activity closes.
 */
package com.milavex.module.plaza

import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.core.app.ActivityCompat

fun Context.startPayResultActivity() {
    com.bennyhuo.tieguanyin.runtime.core.ActivityBuilder.init(this)

    val intent = Intent(this, com.milavex.module.plaza.PayResultActivity::class.java)
    com.bennyhuo.tieguanyin.runtime.core.ActivityBuilder.startActivity(this, intent, null, -1, -1)
}

fun View.startPayResultActivity() {
    com.bennyhuo.tieguanyin.runtime.core.ActivityBuilder.findProperActivity(this)?.startPayResultActivity()
}

fun Fragment.startPayResultActivity() {
    view?.startPayResultActivity()
}

fun PayResultActivity.smartFinish() {
    ActivityCompat.finishAfterTransition(this)
}

/**
 * Forwards to PayResultActivityBuilder, with updateIntent defaulting to true.
 */
fun PayResultActivity.processNewIntent(newIntent: Intent?, updateIntent: Boolean = true) {
    com.milavex.module.plaza.PayResultActivityBuilder.processNewIntent(this, newIntent, updateIntent)
}
