/*
 * Starts RegisterOrLoginActivity with an optional IMStatusCode extra from a Context, View or
 * Fragment, each forwarding to the Context version.
 */
package com.milavex.module.login

import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.core.app.ActivityCompat
import com.bennyhuo.tieguanyin.runtime.core.ActivityBuilder

internal fun Context.startRegisterOrLoginActivity(IMStatusCode: Int? = null) {
    // Initialises ActivityBuilder with this context before the activity is started.
    ActivityBuilder.init(this)
    val intent = Intent(this, RegisterOrLoginActivity::class.java)
    intent.putExtra("IMStatusCode",IMStatusCode)
    ActivityBuilder.startActivity( this, intent, null, -1, -1)
}

internal fun View.startRegisterOrLoginActivity(IMStatusCode: Int? = null) {
    // If no activity is found for this view, nothing starts.
    ActivityBuilder.findProperActivity(this)?.startRegisterOrLoginActivity(IMStatusCode)
}

internal fun Fragment.startRegisterOrLoginActivity(IMStatusCode: Int? = null) {
    // A fragment without a view, before creation or after destruction, starts nothing.
    view?.startRegisterOrLoginActivity(IMStatusCode)
}

internal fun RegisterOrLoginActivity.smartFinish() {
    // Lets any exit transition run before the activity closes.
    ActivityCompat.finishAfterTransition(this)
}

internal fun RegisterOrLoginActivity.processNewIntent(intent: Intent?, updateIntent: Boolean = true) {
    RegisterOrLoginActivityBuilder.processNewIntent(this, intent, updateIntent)
}
