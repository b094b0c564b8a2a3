/*
 * Applies a remove-members response to ContactGroupSettingActivity. On success it drops the
 * removed users from mList and rebuilds the adapter data from it. It re-appends the owner-only
 * action cells, refreshes the member count and notifies member-update observers with the team id.
 * On failure or error it hides progress and shows the message.
 */
package com.milavex.module.friend

import com.uber.baselibrary.expansion.OtherWise
import com.uber.baselibrary.expansion.SubscriberHelper
import com.uber.baselibrary.expansion.WhitData
import com.milavex.ProxyFactory
import com.milavex.http.Payload
import com.milavex.module.friend.entity.ContactItem

class RemoveMemberSubscriberConfig(private val activity: ContactGroupSettingActivity, private val removedList: List<ContactItem>):(SubscriberHelper<Payload<Any>>) -> Unit{
    override fun invoke(rx: SubscriberHelper<Payload<Any>>) {
        rx.onNext {
            activity.hideProgress()
            val ext = if (it.isOk()) {
                for (i in activity.mList.size - 1 downTo 0) {  // 逆序遍历，因为我们要删除元素
                    val contactItem = activity.mList[i]
                    // Membership is matched by user_id, not object identity, and the id list is
                    // rebuilt for each member checked.
                    if (contactItem.user_id in removedList.map { it.user_id }) {
                        activity.mList.remove(contactItem)
                    }
                }
                // The adapter list is rebuilt from mList because the action cells exist only in
                // the adapter data.
                activity.mAdapter.dataList.clear()
                activity!!.mAdapter.dataList.addAll(activity!!.mList)
                //添加加号
                if (activity!!.mIsGroupOwner) {
                    var item = ContactItem()
                    item.cell_type = 1
                    var remove = ContactItem()
                    remove.cell_type = 2
                    if(activity!!.mTeamType == 1){
                        activity!!.mAdapter.dataList.add(item)
                    }
                    // For a type-1 team, the add cell just appended makes this true even when no
                    // members remain.
                    if(activity!!.mAdapter.dataList.size > 0){
                        activity!!.mAdapter.dataList.add(remove)
                    }
                }
                activity!!.mAdapter.notifyDataSetChanged()
                // The count uses mList, so action cells are excluded: 3 members plus 2 action
                // cells shows "3位".
                activity.mMemberCount.text = activity.mList.size.toString() + "位"
                ProxyFactory.memberUpdateObservable.notifyObservers(activity.team_id)
                WhitData(Unit)
            } else {
                OtherWise
            }
            when (ext) {
                is OtherWise -> activity.showError("", it.msg)
                is WhitData<*> -> ext.data
            }
        }
        rx.onError {
            activity.hideProgress()
            activity.showError("", it.message)
        }
    }
}
