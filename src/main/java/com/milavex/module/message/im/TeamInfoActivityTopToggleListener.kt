/*
 * Click listener for the pin-to-top switch. It copies the switch's check state into
 * activity.inTop, then asks the presenter to set the group for sessionId. Its callback sets the
 * switch back from inTop.
 */
package com.milavex.module.message.im

import android.view.View
import com.netease.nim.uikit.common.ui.widget.SwitchButton
import com.milavex.R

internal class TeamInfoActivityTopToggleListener(private val activity: TeamInfoActivity) : View.OnClickListener {
	override fun onClick(v: View?) {
		activity.inTop = activity.findViewById<SwitchButton>(R.id.user_top_toggle).check
		if (activity.inTop!!) {
			activity.presenter.setTeam(activity.sessionId) { activity.findViewById<SwitchButton>(R.id.user_top_toggle)!!.check = activity.inTop!! }
		}else{
			activity.presenter.setTeam(activity.sessionId) { activity.findViewById<SwitchButton>(R.id.user_top_toggle)!!.check = activity.inTop!! }
		}
	}
}
