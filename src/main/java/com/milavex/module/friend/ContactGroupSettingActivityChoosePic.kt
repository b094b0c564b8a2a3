/*
 * Handles a choice in a photo-source dialog by closing the dialog and asking for camera permission
 * before calling the activity's takePicture.
 */
package com.milavex.module.friend

import android.Manifest

import com.afollestad.materialdialogs.MaterialDialog
import com.tbruyelle.rxpermissions2.RxPermissions
import com.uber.baselibrary.expansion.enqueue

internal class ContactGroupSettingActivityChoosePic(private val activity: ContactGroupSettingActivity) : (MaterialDialog, Int, CharSequence) -> Unit {
    override fun invoke(dialog: MaterialDialog, which: Int, text: CharSequence) {
        dialog.dismiss()
        //检查权限
        RxPermissions(activity).request(Manifest.permission.CAMERA).enqueue {
            it.onNext {
                // Index 0 goes ahead even when permission is denied. Any other index needs the
                // grant.
                if (it || which == 0) activity.takePicture(which)
                else activity.showError(msg = "需要获取权限")
            }
        }
    }
}
