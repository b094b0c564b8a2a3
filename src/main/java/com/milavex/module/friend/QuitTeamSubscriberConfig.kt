/*
 * Handles the quit-team response. Progress is hidden on every outcome. On success the team id is
 * broadcast to quit observers and the screen closes. A failed payload or an error shows its
 * message instead.
 */
package com.milavex.module.friend

import com.uber.baselibrary.expansion.OtherWise
import com.uber.baselibrary.expansion.SubscriberHelper
import com.uber.baselibrary.expansion.WhitData
import com.milavex.ProxyFactory
import com.milavex.http.Payload

class QuitTeamSubscriberConfig(private val activity: ContactGroupSettingActivity):(SubscriberHelper<Payload<Any>>) -> Unit{
    override fun invoke(rx: SubscriberHelper<Payload<Any>>) {
        rx.onNext {
            activity.hideProgress()
            val ext = if (it.isOk()) {
                ProxyFactory.quitObservable.notifyObservers(activity.team_id)
                activity.finish()
                WhitData(Unit)
            } else {
                OtherWise
            }
            // Only the OtherWise branch acts; the WhitData branch's value is discarded.
            when (ext) {
                is OtherWise -> activity.showError("", it.msg)
                is WhitData<*> -> ext.data
            }
        }
        rx.onError {
            activity.hideProgress()
            activity.showError("", it.message)
        }
    }
}
