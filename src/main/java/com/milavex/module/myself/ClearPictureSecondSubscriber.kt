/*
 * Handles an update-user reply reached through ClearPictureTrigger's callback chain. It hides the
 * screen's progress first, so the spinner clears whatever the result. A non-ok payload or a thrown
 * error both show the network-error string from resources.
 */
package com.milavex.module.myself

import com.uber.baselibrary.expansion.SubscriberHelper
import com.milavex.R
import com.milavex.http.Payload

/**
 * 类描述：更新用户请求，失败时提示网络错误
 *
 */
class ClearPictureSecondSubscriber constructor(private val trigger: ClearPictureTrigger)
    : (SubscriberHelper<Payload<Any>>) -> Unit {
    override fun invoke(p1: SubscriberHelper<Payload<Any>>) {
        p1.apply {
            onNext {
                trigger.callback.action.activity.hideProgress()
                if (it.isOk()) {

                } else {
                    trigger.callback.action.activity
                            .showError("", trigger.callback.action.activity.getString(R.string.network_error))
                }
            }
            // Errors repeat the hide-then-show steps of a non-ok reply, so both failures look the
            // same to the user.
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
