/*
 * Error handler for the team invite request: it hides the progress indicator, then shows the
 * throwable's message.
 */
package com.milavex.module.message.im

internal class InviteTeamOnError(private val subscriber: InviteTeamSubscriber) : Function1<Throwable, Unit> {

    override fun invoke(throwable: Throwable) {
        subscriber.activity.hideProgress()
        subscriber.activity.showError("", throwable.message)
    }

}
