/*
 * Fetches message history around an anchor message from the NIM message service and hands the raw
 * code, list and exception to MsgAssistantActivity to interpret.
 */
package com.milavex.presenter.message

import com.netease.nimlib.sdk.NIMSDK
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.uber.baselibrary.mvp.BasePresenter
import com.milavex.module.message.MsgAssistantActivity

class SystemMsgPresenter : BasePresenter<MsgAssistantActivity>() {


    /**
     * 拉取滚动消息
     */
    fun getDataByIM(anchor: IMMessage) {
        // At most 20 messages come back per call.
        NIMSDK.getMsgService().pullMessageHistory(anchor, 20, false)
            .setCallback(object : RequestCallbackWrapper<List<IMMessage>>() {

                override fun onResult(code: Int, result: List<IMMessage>?, exception: Throwable?) {
                    view.getSystemMsgResult(code, result, exception)
                }
            })
    }
}
