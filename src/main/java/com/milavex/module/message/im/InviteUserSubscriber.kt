/*
 * Registers the user invite success and error handlers on the helper. Both reach OrgInfoActivity
 * through this object's activity field.
 */
package com.milavex.module.message.im

import com.uber.baselibrary.expansion.SubscriberHelper
import com.milavex.http.Payload

internal class InviteUserSubscriber(val activity: OrgInfoActivity) : Function1<SubscriberHelper<Payload<Any>>, Unit> {

    override fun invoke(helper: SubscriberHelper<Payload<Any>>) {
        helper.onNext(InviteUserOnNext(this))
        helper.onError(InviteUserOnError(this))
    }

}
