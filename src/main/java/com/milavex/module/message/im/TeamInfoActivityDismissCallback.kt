/*
 * Dialog button callback that closes the captured dialog, not the one passed to invoke.
 */
package com.milavex.module.message.im

import com.afollestad.materialdialogs.MaterialDialog

internal class TeamInfoActivityDismissCallback(private val dialog: MaterialDialog) : (MaterialDialog) -> Unit {
	override fun invoke(it: MaterialDialog) {
		dialog.dismiss()
	}
}
