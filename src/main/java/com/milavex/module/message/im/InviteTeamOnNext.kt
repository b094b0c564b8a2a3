/*
 * Handles the team invite reply, hiding progress first. An ok payload shows a success message
 * asking to wait for the other side's consent and calls requestData(true). Any other payload shows
 * payload.msg as an error.
 */
package com.milavex.module.message.im

import com.milavex.http.Payload

internal class InviteTeamOnNext(private val subscriber: InviteTeamSubscriber) : Function1<Payload<Any>, Unit> {

    override fun invoke(payload: Payload<Any>) {
        subscriber.activity.hideProgress()
        when {
            payload.isOk() -> {
                subscriber.activity.showSuccess("", "添加成功请等待对方同意")
                subscriber.activity.requestData(true)
            }
            else -> subscriber.activity.showError("", payload.msg)
        }
    }

}
