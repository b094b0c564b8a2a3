/*
 * Error handler for the user invite request: it hides progress, then shows the throwable's message
 * as an error.
 */
package com.milavex.module.message.im

internal class InviteUserOnError(private val subscriber: InviteUserSubscriber) : Function1<Throwable, Unit> {

    override fun invoke(throwable: Throwable) {
        subscriber.activity.hideProgress()
        subscriber.activity.showError("", throwable.message)
    }

}
