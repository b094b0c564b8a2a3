/*
 * Extension functions that start MainActivity through the tieguanyin ActivityBuilder runtime from
 * a Context, a View or a Fragment, plus helpers to finish it and to process a new intent. The View
 * form first finds its host activity, and the Fragment form does nothing when the fragment has no
 * view.
 */
package com.milavex

import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.core.app.ActivityCompat
import com.bennyhuo.tieguanyin.runtime.core.ActivityBuilder

fun Context.startMainActivity() {
    ActivityBuilder.init(this)
    val intent = Intent(this, MainActivity::class.java)
    ActivityBuilder.startActivity(this, intent, null, -1, -1)
}

fun View.startMainActivity() {
    ActivityBuilder.findProperActivity(this)?.let { (it as Context).startMainActivity() }
}

fun Fragment.startMainActivity() {
    view?.startMainActivity()
}

fun MainActivity.smartFinish() {
    ActivityCompat.finishAfterTransition(this)
}

fun MainActivity.processNewIntent(intent: Intent?, updateIntent: Boolean = true) {
    MainActivityBuilder.processNewIntent(this, intent, updateIntent)
}
