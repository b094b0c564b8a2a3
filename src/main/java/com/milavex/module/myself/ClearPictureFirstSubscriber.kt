/*
 * Handles an update-user reply reached through ClearPictureTrigger's callback chain. The screen's
 * progress is hidden whatever the outcome. A non-ok payload or a thrown error both show the
 * network-error string, so the user sees one message for a rejected reply and for a failed call.
 */
package com.milavex.module.myself

import com.uber.baselibrary.expansion.SubscriberHelper
import com.milavex.R
import com.milavex.http.Payload

/**
 * 类描述：更新用户请求，失败时提示网络错误
 *
 */
class ClearPictureFirstSubscriber constructor(private val trigger: ClearPictureTrigger)
    : (SubscriberHelper<Payload<Any>>) -> Unit {
    override fun invoke(p1: SubscriberHelper<Payload<Any>>) {
        p1.apply {
            onNext { payload: Payload<Any> ->
                trigger.callback.action.activity.hideProgress()
                if (payload.isOk()) {

                } else {
                    trigger.callback.action.activity
                            .showError("", trigger.callback.action.activity.getString(R.string.network_error))
                }
            }
            // The error path must hide progress on its own, because onNext is not called when the
            // request fails.
            onError { t: Throwable ->
                run {
                    trigger.callback.action.activity.hideProgress()
                    trigger.callback.action.activity
                            .showError("", trigger.callback.action.activity.getString(R.string.network_error))
                }
            }
        }
    }
}
