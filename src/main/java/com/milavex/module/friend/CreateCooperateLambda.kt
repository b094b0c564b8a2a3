/*
 * Handles the outcome of a create request: an ok payload shows a success notice and finishes the
 * activity; any other payload or a stream error shows its message.
 */
package com.milavex.module.friend

import com.uber.baselibrary.expansion.SubscriberHelper
import com.milavex.http.Payload

internal class CreateCooperateLambda(private val activity: CreateGroupActivity) : (SubscriberHelper<Payload<Any>>) -> Unit {
    override fun invoke(helper: SubscriberHelper<Payload<Any>>) {
        helper.onNext {
            // Hiding progress before the branch closes it on every outcome; onError below does the
            // same.
            activity.hideProgress()
            when {
                it.isOk() -> {
                    activity.showSuccess("", "创建成功")
                    activity.finish()
                }
                else -> activity.showError("", it.msg)
            }
        }
        helper.onError { activity.hideProgress(); activity.showError("", it.message) }
    }

}
