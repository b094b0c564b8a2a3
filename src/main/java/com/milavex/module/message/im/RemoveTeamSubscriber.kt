/*
 * Handles the reply to a team-removal request: it hides progress, then on success shows a message
 * and calls requestData(true). A failed payload or a stream error only shows the error text.
 */
package com.milavex.module.message.im

import com.uber.baselibrary.expansion.SubscriberHelper
import com.milavex.http.Payload

internal class RemoveTeamSubscriber(private val activity: OrgInfoActivity) : (SubscriberHelper<Payload<Any>>) -> Unit {

    override fun invoke(subscriber: SubscriberHelper<Payload<Any>>) {
        subscriber.onNext {
            activity.hideProgress()
            when {
                it.isOk -> {
                    activity.showSuccess("", "删除成功")
                    activity.requestData(true)
                }
                else -> activity.showError("", it.msg)
            }
        }
        subscriber.onError {
            activity.hideProgress()
            activity.showError("", it.message)
        }
    }
}
