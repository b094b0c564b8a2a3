/*
 * Reads and clears the recent-conversation list kept by the NIM message service for the
 * MessageMainFragment view. The query returns asynchronously through an SDK callback, which
 * reports either a list or an error to the view. Deletion sets no callback and reports nothing
 * back.
 */
package com.milavex.presenter.message

import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.uber.baselibrary.expansion.otherwise
import com.uber.baselibrary.expansion.yes
import com.uber.baselibrary.mvp.BasePresenter
import com.milavex.module.message.MessageMainFragment

class MessagePresenter : BasePresenter<MessageMainFragment>() {

    /**
     * 最近会话
     */
    fun getConversationList() {
        NIMClient.getService(MsgService::class.java).queryRecentContacts()
            .setCallback(object : RequestCallbackWrapper<List<RecentContact>>() {
                override fun onResult(code: Int, result: List<RecentContact>?, exception: Throwable?) {
                    // Code 200 is success. A successful but empty list is still reported as an
                    // error, while a null result calls neither view method.
                    if (code == 200) {
                        if (result != null) {
                            result.isNotEmpty().yes {
                                view.getListSuccess(result.toMutableList())
                            }.otherwise {
                                view.getListError()
                            }
                        }
                    } else {
                        view.getListError()
                    }

                }
            })
    }


    /**
     * 清除一条会话
     */
    fun deleteRecentContact(account: String, sessionType: SessionTypeEnum) {
        // No callback is attached, so the caller must update its own displayed list after
        // deleting.
        NIMClient.getService(MsgService::class.java)
            .deleteRecentContact2(
                account,
                sessionType
            )

    }

}
