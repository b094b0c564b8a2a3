/*
 * Wires up the team invite callbacks by registering the success and error handlers on the helper.
 * Each handler holds this object to reach the activity.
 */
package com.milavex.module.message.im

import com.uber.baselibrary.expansion.SubscriberHelper
import com.milavex.http.Payload

internal class InviteTeamSubscriber(val activity: OrgInfoActivity) : Function1<SubscriberHelper<Payload<Any>>, Unit> {

    override fun invoke(helper: SubscriberHelper<Payload<Any>>) {
        helper.onNext(InviteTeamOnNext(this))
        helper.onError(InviteTeamOnError(this))
    }

}
