package com.milavex.module.message.im

import com.afollestad.materialdialogs.MaterialDialog
import com.tbruyelle.rxpermissions2.RxPermissions
import com.uber.baselibrary.expansion.enqueue

internal class TeamInfoActivityPhotoDialogAction(private val activity: TeamInfoActivity) : (MaterialDialog, Int, CharSequence) -> Unit {
	override fun invoke(dialog: MaterialDialog, i: Int, text: CharSequence) {
		// The dialog closes before the permission prompt, whatever the outcome.
		dialog.dismiss()
		// The camera is only opened after camera permission is granted; a refusal shows an error
		// instead. The gallery (index 0) is opened either way.
		RxPermissions(activity).request(android.Manifest.permission.CAMERA).enqueue {
			onNext {
				if (it || i == 0) {
					when {
						false -> {
						}
						false -> {
						}
						else -> activity.takePicture(i)
					}
				} else {
					activity.showError(null, "需要获取权限")
				}
			}
		}
	}
}
