package com.milavex.module.message.im

import android.Manifest
import com.afollestad.materialdialogs.MaterialDialog
import com.tbruyelle.rxpermissions2.RxPermissions
import com.uber.baselibrary.expansion.enqueue

/**
 * Handles a camera-option pick: asks for the camera permission, then passes the chosen index to
 * takePicture; a denial only shows an error, except for the gallery (index 0), which is opened
 * anyway.
 */
internal class CameraChoiceListener(private val activity: OrgInfoActivity) : (MaterialDialog, Int, String) -> Unit {

    override fun invoke(dialog: MaterialDialog, index: Int, text: String) {
        // Dismissed before the permission prompt appears.
        dialog.dismiss()
        val rxPermissions = RxPermissions(activity)
        rxPermissions.request(Manifest.permission.CAMERA)
                .enqueue {
                    onNext {
                        when {
                            it || index == 0 -> activity.takePicture(index)
                            else -> activity.showError(msg = "需要获取权限")
                        }
                    }
                }

    }
}
