/*
 * Handles the user invite reply, hiding progress first. An ok payload calls updateAdmin without
 * showing a message, and any other payload shows payload.msg as an error.
 */
package com.milavex.module.message.im

import com.milavex.http.Payload

internal class InviteUserOnNext(private val subscriber: InviteUserSubscriber) : Function1<Payload<Any>, Unit> {

    override fun invoke(payload: Payload<Any>) {
        subscriber.activity.hideProgress()
        when {
            payload.isOk() -> {
                subscriber.activity.updateAdmin()
            }
            else -> subscriber.activity.showError("", payload.msg)
        }
    }

}
