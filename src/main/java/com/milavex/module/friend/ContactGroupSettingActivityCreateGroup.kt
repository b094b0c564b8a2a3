/*
 * After a create-group request succeeds, reloads the group settings with true. On failure it hides
 * progress and shows the server or exception message.
 */
package com.milavex.module.friend

import com.uber.baselibrary.expansion.SubscriberHelper
import com.milavex.http.Payload

internal class ContactGroupSettingActivityCreateGroup(private val activity: ContactGroupSettingActivity) : (SubscriberHelper<Payload<Any>>) -> Unit {
    override fun invoke(helper: SubscriberHelper<Payload<Any>>) {
        helper.onNext {
            activity.hideProgress()
            if (it.isOk) {
                activity.getGroupSetting(true)
            } else {
                activity.showError("", it.msg)
            }
        }
        helper.onError {
            activity.hideProgress()
            activity.showError("", it.message)
        }
    }
}
