/*
 * Handles a create request's result: hides progress, then on an ok payload shows success and
 * finishes the activity, or otherwise shows the payload's message.
 */
package com.milavex.module.friend

import com.uber.baselibrary.expansion.SubscriberHelper
import com.milavex.http.Payload

internal class CreateUberLambda(private val activity: CreateGroupActivity) : (SubscriberHelper<Payload<Any>>) -> Unit {
    override fun invoke(helper: SubscriberHelper<Payload<Any>>) {
        helper.onNext {
            activity.hideProgress()
            when {
                it.isOk() -> {
                    activity.showSuccess("", "创建成功")
                    activity.finish()
                }
                else -> activity.showError("", it.msg)
            }
        }
        // Errors take the same path as failed payloads: progress hidden, then message shown.
        helper.onError { activity.hideProgress(); activity.showError("", it.message) }
    }

}
