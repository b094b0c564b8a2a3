/*
 * Confirm-button callback for dissolving a group: it closes the dialog and asks the presenter to
 * dissolve sessionId's group. When the presenter reports back, it toasts and finishes the
 * activity.
 */
package com.milavex.module.message.im

import android.widget.Toast
import com.afollestad.materialdialogs.MaterialDialog

internal class TeamInfoActivityDissolveTeamCallback(private val dialog: MaterialDialog, private val activity: TeamInfoActivity, private val name: CharSequence) : (MaterialDialog) -> Unit {
	override fun invoke(it: MaterialDialog) {
		dialog.dismiss()
		activity.presenter.dissTeam(activity.sessionId) {
			Toast.makeText(activity, "您已解散该群", Toast.LENGTH_SHORT).show()
			activity.finish()
		}
	}
}
