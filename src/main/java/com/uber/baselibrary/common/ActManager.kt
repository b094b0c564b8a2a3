package com.uber.baselibrary.common

import android.app.Activity

/**
 * Keeps the open activities in creation order; BaseActivity adds itself in onCreate and removes
 * itself in onDestroy.
 */
class ActManager private constructor() {
    private val activities = mutableListOf<Activity>()

    companion object {
        @JvmField
        val instance = ActManager()

        fun getInstance() = instance
    }

    fun pushActivity(activity: Activity) {
        activities.add(activity)
    }

    /**
     * Removes the activity and finishes it unless it is already finishing or destroyed (as it is
     * when called from onDestroy).
     */
    fun finishActivity(activity: Activity) {
        activities.remove(activity)
        if (!activity.isFinishing && !activity.isDestroyed) activity.finish()
    }

    /**
     * Finishes every activity held, e.g. before opening the login screen.
     */
    fun clearActivity() {
        val list = activities.toList()
        activities.clear()
        list.forEach { if (!it.isFinishing) it.finish() }
    }
}
