/*
 * Makes a view's click run the activity's back handling and then finish the activity.
 */
package com.uber.baselibrary.util

import android.app.Activity
import android.view.View

class ViewUtils {
    companion object {
        fun onBack(act: Activity, view: View) {
            view.setOnClickListener {
                act.onBackPressed()
                act.finish()
            }
        }
    }

}
