/*
 * Provides the launchers for PeopleRelationshipActivity from a Context, a View or a Fragment, all
 * funnelling into the Context version. That version puts userId under the extra key "userId", the
 * name of the activity's @Required property. The View version looks up its hosting activity and
 * does nothing if none is found. The Fragment version does nothing while the fragment has no view.
 */
package com.milavex.module

import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.view.View

import androidx.core.app.ActivityCompat

import com.bennyhuo.tieguanyin.runtime.core.ActivityBuilder

fun Context.startPeopleRelationshipActivity(userId: Int) {
    ActivityBuilder.init(this)
	lateinit var intent:Intent
    intent = Intent(this, PeopleRelationshipActivity::class.java)
    
    val userId_1 = userId
    intent.putExtra("userId", userId_1)
    
	ActivityBuilder.startActivity(this,intent,null,-1,-1)
}
fun View.startPeopleRelationshipActivity(userId: Int) {
    val ctx = ActivityBuilder.findProperActivity(this)
    if (ctx != null) {
        ctx.startPeopleRelationshipActivity(userId)
    }
}
fun Fragment.startPeopleRelationshipActivity(userId: Int) {
    if (view != null) {
        view!!.startPeopleRelationshipActivity(userId)
    }
}


/**
 * 人脉
 */
fun PeopleRelationshipActivity.smartFinish() {
	// finishAfterTransition lets a shared-element exit transition play before the activity closes.
	ActivityCompat.finishAfterTransition(this)
}


fun PeopleRelationshipActivity.processNewIntent(intent: Intent?, updateIntent: Boolean = true) {
	PeopleRelationshipActivityBuilder.processNewIntent(this, intent, updateIntent)
}
