package com.milavex.module.myself

import android.Manifest
import com.afollestad.materialdialogs.MaterialDialog
import com.tbruyelle.rxpermissions2.RxPermissions
import com.uber.baselibrary.expansion.enqueue

/**
 * Dialog list callback; the selected index is handed on to takePicture unchanged, so the list
 * order decides what index means there.
 */
class ChoosePicDialogAction(val activity: UserEditActivity) : Function3<MaterialDialog, Int, CharSequence, Unit> {
    override fun invoke(dialog: MaterialDialog, index: Int, t: CharSequence) {
        // The dialog is dismissed first, so it closes whether or not the permission is granted.
        dialog.dismiss()
        // the camera permission is needed before a picture can be taken; the gallery (index 0) is
        // opened without it
        RxPermissions(activity)
                .request(Manifest.permission.CAMERA)
                .enqueue {
                    onNext {
                        // A denied request shows an error and takes no picture, unless the gallery
                        // was chosen.
                        if (it || index == 0) {
                            activity.takePicture(index)
                        } else {
                            activity.showError(message = "需要获取权限")
                        }
                    }
                }
    }
}
