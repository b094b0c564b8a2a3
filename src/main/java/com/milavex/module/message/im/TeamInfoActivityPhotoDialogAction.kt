package com.milavex.module.message.im

import com.afollestad.materialdialogs.MaterialDialog
import com.tbruyelle.rxpermissions2.RxPermissions
import com.uber.baselibrary.expansion.enqueue

internal class TeamInfoActivityPhotoDialogAction(private val activity: TeamInfoActivity) : (MaterialDialog, Int, CharSequence) -> Unit {
	override fun invoke(dialog: MaterialDialog, i: Int, text: CharSequence) {
		// The dialog closes before the permission prompt, whatever the outcome.
		dialog.dismiss()
		// The picture is only taken after camera permission is granted; a refusal shows an error
		// instead.
		RxPermissions(activity).request(android.Manifest.permission.CAMERA).enqueue {
			onNext {
				if (it) {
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
