/*
 * Reacts to a pick from a dialog list by closing the dialog, asking for camera permission, and
 * passing the picked `which` index unchanged to the activity's takecrePicture only if access is
 * granted.
 */
package com.milavex.module.friend

import android.Manifest
import com.afollestad.materialdialogs.MaterialDialog
import com.tbruyelle.rxpermissions2.RxPermissions
import com.uber.baselibrary.expansion.enqueue

private class ChooseCreLambda(private val activity: CreateGroupActivity) : (MaterialDialog, Int, String) -> Unit {
    override fun invoke(dialog: MaterialDialog, which: Int, text: String) {
        dialog.dismiss()
        val rxPermissions = RxPermissions(activity)
        // The request emits one Boolean for this single permission, so the `when` below branches
        // on it: true means granted; false shows an error asking for the permission.
        rxPermissions.request(Manifest.permission.CAMERA).enqueue {
            onNext {
                when {
                    it -> activity.takecrePicture(which)
                    else -> activity.showError(content = "需要获取权限")
                }
            }
        }
    }

}
