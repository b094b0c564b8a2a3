/*
 * Listener for the group's mute switch. Checked sends Mute and unchecked sends All to the
 * presenter for sessionId. Its callback sets the switch to the opposite of the state that was just
 * requested.
 */
package com.milavex.module.message.im

import android.view.View
import com.netease.nim.uikit.common.ui.widget.SwitchButton
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum
import com.milavex.R

internal class TeamInfoActivityMuteListener(private val activity: TeamInfoActivity) : SwitchButton.OnChangedListener {
	override fun OnChanged(v: View?, checkState: Boolean) {
		val tmnte = if (checkState) TeamMessageNotifyTypeEnum.Mute else TeamMessageNotifyTypeEnum.All
		activity.presenter.muteTeam(activity.sessionId, tmnte) {
			activity.findViewById<SwitchButton>(R.id.user_profile_toggle)!!.check = !checkState
		}
	}
}
