/*
 * Handles the response to an add-member request: hides the progress indicator, then either
 * rebuilds the member grid or shows the error message. On success the adapter list is refilled
 * from the activity's member list, owner-only action cells are appended, the count label is
 * refreshed and member-update observers are told the team changed.
 */
package com.milavex.module.friend

import com.uber.baselibrary.expansion.SubscriberHelper
import com.milavex.ProxyFactory
import com.milavex.http.Payload
import com.milavex.module.friend.entity.ContactItem

internal class ContactGroupSettingActivityAddMember(private val activity: ContactGroupSettingActivity) : (SubscriberHelper<Payload<Any>>) -> Unit {
    override fun invoke(helper: SubscriberHelper<Payload<Any>>) {
        helper.onNext {
            activity.hideProgress()
            if (it.isOk) {
                // Clearing before addAll keeps members from being duplicated each time this
                // callback succeeds.
                activity.mAdapter.dataList.clear()
                activity.mAdapter.dataList.addAll(activity.mList)
                if (activity.mIsGroupOwner) {
                    val item1 = ContactItem()
                    item1.cell_type = 1
                    val item2 = ContactItem()
                    item2.cell_type = 2

                    // For example, with 3 members, an owner and mTeamType 1, the grid has 5 rows.
                    // With no members and another team type, the size check below fails and no
                    // cell is added.
                    if (activity.mTeamType == 1) {
                        activity.mAdapter.dataList.add(item1)
                    }
                    if (activity.mAdapter.dataList.size > 0) {
                        activity.mAdapter.dataList.add(item2)
                    }
                }
                activity.mAdapter.notifyDataSetChanged()
                // Shows the member count, not the grid row count, so the extra cells are not
                // counted.
                activity.mMemberCount.text = "${activity.mList.size}位"

                ProxyFactory.getMemberUpdateObservable().notifyObservers(activity.team_id)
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
