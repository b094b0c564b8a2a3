/*
 * Runs when an item is chosen from a dialog: closes the dialog, requests camera access, and calls
 * the activity's takePicture with the chosen `which` index if access is granted.
 */
package com.milavex.module.friend

import android.Manifest
import com.afollestad.materialdialogs.MaterialDialog
import com.tbruyelle.rxpermissions2.RxPermissions
import com.uber.baselibrary.expansion.enqueue

private class ChoosePicLambda(private val activity: CreateGroupActivity) : (MaterialDialog, Int, String) -> Unit {
    override fun invoke(dialog: MaterialDialog, which: Int, text: String) {
        dialog.dismiss()
        val rxPermissions = RxPermissions(activity)
        // RxPermissions emits true only when CAMERA is granted, so a refusal falls to the `else`
        // branch, which shows an error asking for the permission and leaves the picture step
        // untaken.
        rxPermissions.request(Manifest.permission.CAMERA).enqueue {
            onNext {
                when {
                    it -> activity.takePicture(which)
                    else -> activity.showError(content = "需要获取权限")
                }
            }
        }
    }

}
