/*
 * Handles the reply to an admin-removal request. Progress is hidden first on every path. On
 * success it drops each mAdminList entry whose user_id appears in removedList, then redraws the
 * admins through updateAdmin. A failed payload or a stream error only shows the error text.
 */
package com.milavex.module.message.im

import com.uber.baselibrary.expansion.SubscriberHelper
import com.milavex.http.Payload
import com.milavex.module.friend.entity.ContactItem

internal class RemoveAdminSubscriber(private val activity: OrgInfoActivity,
                                     private val removedList: List<ContactItem>) : (SubscriberHelper<Payload<Any>>) -> Unit {

    override fun invoke(subscriber: SubscriberHelper<Payload<Any>>) {

        subscriber.onNext {
            activity.hideProgress()
            when {
                it.isOk -> {
                    activity.showSuccess("", "删除成功")
                    // iterate backwards so removals don't shift the remaining indices
                    for (i in activity.mAdminList.size - 1 downTo 0) {
                        val orgAdmin = activity.mAdminList[i]
                        // Matches by user_id, not by object identity. The id list is rebuilt on
                        // every pass of the loop.
                        if (removedList.map { it.user_id }.contains(orgAdmin.user_id)) {
                            activity.mAdminList.remove(orgAdmin)
                        }
                    }

                    activity.updateAdmin()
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
