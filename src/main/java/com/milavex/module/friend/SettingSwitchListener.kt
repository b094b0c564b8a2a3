/*
 * Handles a contact group's settings switch. Each toggle shows a progress indicator and sends the
 * same setTeamProperty request with the activity's team_id and this listener's switchType. It then
 * hides the progress and keeps the switch in the requested state only when the response is ok.
 */
package com.milavex.module.friend

import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.expansion.otherWise
import com.uber.baselibrary.expansion.yes
import com.milavex.http.UberApi
import com.milavex.http.service.ContactService
import com.milavex.widget.SwitchView

class SettingSwitchListener(val activity: ContactGroupSettingActivity, val switchType: String) : SwitchView.OnStateChangedListener {
    override fun toggleToOn(view: SwitchView) {
        activity.showProgress()
        UberApi.instance.create(ContactService::class.java)
                .setTeamProperty(activity.team_id,switchType)
                .execute {
                    onNext {
                        activity.hideProgress()
                        // A not-ok response puts the switch back to off, so it still shows the
                        // unchanged setting.
                        it.isOk().yes {
                            view.isOpened = true
                        }.otherWise {
                            view.isOpened = false
                        }
                    }
                    // A failed request also reverts the switch to off, after hiding the progress.
                    onError { activity.hideProgress()
                        view.isOpened = false }
                }
    }

    override fun toggleToOff(view: SwitchView) {
        activity.showProgress()
        UberApi.instance.create(ContactService::class.java)
                .setTeamProperty(activity.team_id,switchType)
                .execute {
                    onNext {
                        activity.hideProgress()
                        // This mirrors toggleToOn: off is kept only on an ok response, and the
                        // switch returns to on otherwise or on error.
                        it.isOk().yes {
                            view.isOpened = false
                        }.otherWise {
                            view.isOpened = true
                        }
                    }
                    onError { activity.hideProgress()
                        view.isOpened = true }
                }
    }
}
