/*
 * Provides launchers for PreviewActivity from a Context, a View or a Fragment, all routed through
 * the Context version. That version stores the String array under the extra key "images", matching
 * the activity's @Required property name.
 */
package com.milavex.module

import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.view.View

import androidx.core.app.ActivityCompat

import com.bennyhuo.tieguanyin.runtime.core.ActivityBuilder

fun Context.startPreviewActivity(images: Array<String>) {
    ActivityBuilder.init(this)
	lateinit var intent:Intent
    intent = Intent(this, PreviewActivity::class.java)
    val images_1 = images
    intent.putExtra("images", images_1)
    
	ActivityBuilder.startActivity(this,intent,null,-1,-1)
}
fun View.startPreviewActivity(images: Array<String>) {
    // The hosting activity is needed to start the screen; a View with none starts nothing.
    val ctx = ActivityBuilder.findProperActivity(this)
    if (ctx != null) {
        ctx.startPreviewActivity(images)
    }
}
fun Fragment.startPreviewActivity(images: Array<String>) {
    // A fragment whose view has not been created, or has been destroyed, starts nothing.
    if (view != null) {
        view!!.startPreviewActivity(images)
    }
}


/**
 * 图片预览
 */
fun PreviewActivity.smartFinish() {
	// This finishes through ActivityCompat so that any shared-element return transition on the
	// images can play first.
	ActivityCompat.finishAfterTransition(this)
}


fun PreviewActivity.processNewIntent(intent: Intent?, updateIntent: Boolean = true) {
	PreviewActivityBuilder.processNewIntent(this, intent, updateIntent)
}
