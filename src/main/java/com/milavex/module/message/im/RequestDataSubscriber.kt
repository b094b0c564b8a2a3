/*
 * Handles the organisation-info reply: progress is hidden first, and a successful payload's data
 * replaces mOrgInfo. Then updateOrg or loadData runs, chosen by the updateOrg flag given at
 * construction.
 */
package com.milavex.module.message.im

import com.uber.baselibrary.expansion.SubscriberHelper
import com.milavex.bean.plaza.OrgInfo
import com.milavex.http.Payload

internal class RequestDataSubscriber(private val activity: OrgInfoActivity, private val updateOrg: Boolean) : (SubscriberHelper<Payload<OrgInfo>>) -> Unit {

    override fun invoke(subscriber: SubscriberHelper<Payload<OrgInfo>>) {
        subscriber.onNext {
            activity.hideProgress()
            when {
                it.isOk -> {

                    activity.mOrgInfo = it.data
                    when {
                        // A successful payload with null data still counts as an error. It is
                        // checked first, so neither updateOrg nor loadData runs with a null
                        // mOrgInfo.
                        activity.mOrgInfo == null -> activity.showError("", "获取关联组织设置信息出错")
                        updateOrg -> activity.updateOrg()
                        else -> activity.loadData()
                    }
                }
                else -> activity.showError("", it.msg)
            }
        }
        subscriber.onError {
            activity.hideProgress()
            activity.showError("", it.message)
        }
    }
}
