/*
 * Handles the open-team switch by calling the presenter's saveOpenStatus for the session. Only
 * when that callback reports true does it set isOpenTeam to 1 for on or 2 for off and move the
 * switch to match.
 */
package com.milavex.module.message.im

import com.milavex.widget.SwitchView

internal class TeamInfoStateListener(private val activity: TeamInfoActivity) : SwitchView.OnStateChangedListener {
    override fun toggleToOn(view: SwitchView) {
        activity.presenter.saveOpenStatus(activity.sessionId) {
            if (it) {
                activity.isOpenTeam = 1
                view.setOpened(true)
            }
        }
    }

    override fun toggleToOff(view: SwitchView) {
        activity.presenter.saveOpenStatus(activity.sessionId) {
            if (it) {
                activity.isOpenTeam = 2
                view.setOpened(false)
            }
        }
    }
}
