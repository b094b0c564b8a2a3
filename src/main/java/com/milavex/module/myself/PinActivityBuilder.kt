/*
 * Extension functions open PinActivity with a PinHistory extra from a Context, View or Fragment;
 * the Fragment and View versions each hand off down that chain until a Context starts the intent.
 */
package com.milavex.module.myself

import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.view.View

import androidx.core.app.ActivityCompat

import com.bennyhuo.tieguanyin.runtime.core.ActivityBuilder
import com.milavex.bean.myself.PinHistory

fun Context.startPinActivity(pinHistory: PinHistory){
    ActivityBuilder.init(this)
    val intent = Intent(this, PinActivity::class.java).apply {
	    putExtra("pinHistory", pinHistory);
	}
    ActivityBuilder.startActivity(this,intent,null, -1, -1)
}

fun View.startPinActivity(pinHistory: PinHistory){
    // Nothing is launched when no activity is found for this view.
    ActivityBuilder.findProperActivity(this)?.startPinActivity(pinHistory)
}

fun Fragment.startPinActivity(pinHistory: PinHistory){
    // Nothing is launched when the fragment has no view.
    view?.startPinActivity(pinHistory)
}

fun PinActivity.smartFinish(){
    ActivityCompat.finishAfterTransition(this)
}

fun PinActivity.processNewIntent(intent: Intent?, updateIntent: Boolean = true){
    PinActivityBuilder.processNewIntent(this,intent,updateIntent)
}
