/*
 * Turns the create request's result into UI feedback, hiding progress first; on success it shows a
 * notice and closes the screen.
 */
package com.milavex.module.friend

import com.uber.baselibrary.expansion.SubscriberHelper
import com.milavex.http.Payload

internal class CreateOrgLambda(private val activity: CreateGroupActivity) : (SubscriberHelper<Payload<Any>>) -> Unit {
    override fun invoke(helper: SubscriberHelper<Payload<Any>>) {
        helper.onNext {
            activity.hideProgress()
            when {
                // Only an ok payload finishes the activity; a failed payload keeps the screen open
                // and shows the server's `msg`.
                it.isOk() -> {
                    activity.showSuccess("", "创建成功")
                    activity.finish()
                }
                else -> activity.showError("", it.msg)
            }
        }
        // A stream error also hides progress, then shows the throwable's message.
        helper.onError { activity.hideProgress();activity.showError("", it.message) }
    }

}
