/*
 * Hands an OrgInfo payload's success to UpdateDetailNextHandler, which gets this subscriber with
 * its activity, type and content, and reports failures on the activity.
 */
package com.milavex.module.message.im

import com.uber.baselibrary.expansion.SubscriberHelper
import com.milavex.bean.plaza.OrgInfo
import com.milavex.http.Payload

class UpdateDetailSubscriber(val activity: OrgInfoActivity, val type: Int, val content: String) :
    (SubscriberHelper<Payload<OrgInfo>>) -> Unit {

    override fun invoke(receiver: SubscriberHelper<Payload<OrgInfo>>) {
        receiver.onNext(UpdateDetailNextHandler(this))
        // Progress is hidden before the error is shown.
        receiver.onError {
            activity.hideProgress()
            activity.showError("", it.message)
        }

    }
}
