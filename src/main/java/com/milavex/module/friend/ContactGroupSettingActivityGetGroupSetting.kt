/*
 * Loads the group settings into the activity's mSetting and redraws from them. When needChat is
 * set, it then opens the team chat session.
 */
package com.milavex.module.friend

import com.netease.nim.uikit.api.NimUIKit
import com.uber.baselibrary.expansion.SubscriberHelper
import com.milavex.http.Payload
import com.milavex.module.friend.entity.GroupSettingItem

internal class ContactGroupSettingActivityGetGroupSetting(private val activity: ContactGroupSettingActivity, private val needChat: Boolean) : (SubscriberHelper<Payload<GroupSettingItem>>) -> Unit {
    override fun invoke(helper: SubscriberHelper<Payload<GroupSettingItem>>) {
        helper.onNext {
            activity.hideProgress()
            if (it.isOk) {
                // An OK reply with no data is treated as a failure.
                if (it.data == null) {
                    activity.showError("", "群信息获取失败")
                } else {
                    activity.mSetting = it.data
                    // mSetting must be assigned first so that the redraw and the session id both
                    // read the new data.
                    activity.updateGroupSetting()
                    if (needChat) {
                        NimUIKit.startTeamSession(activity, activity.mSetting?.team_acc_id ?: "")
                    }
                }
            } else {
                // The server's own msg is not shown. Every failure path shows the same fixed text.
                activity.showError("", "群信息获取失败")
            }
        }
        helper.onError {
            activity.hideProgress()
            activity.showError("", "群信息获取失败")
        }
    }
}
