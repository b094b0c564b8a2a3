/*
 * Lists the P2P conversation with the given account as refreshable notices. onCreate builds the
 * views and adapter, clears the conversation's unread count, then calls getData. getData hands the
 * presenter an empty P2P message for the account with time 0. The presenter answers through
 * getSystemMsgResult, which replaces the rows and switches between the list and the empty view.
 * Pull-to-refresh repeats that same request.
 */
package com.milavex.module.message

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bennyhuo.tieguanyin.annotations.Builder
import com.bennyhuo.tieguanyin.annotations.Required
import com.netease.nim.uikit.business.uinfo.UserInfoHelper
import com.netease.nim.uikit.common.ui.imageview.HeadImageView
import com.netease.nim.uikit.common.util.sys.TimeUtil
import com.netease.nimlib.sdk.NIMSDK
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.uber.baselibrary.mvp.BaseMVPActivity
import com.uber.baselibrary.util.SetStatusBarColor
import com.uber.baselibrary.widget.RecyclerAdapter
import com.uber.baselibrary.widget.RecyclerHolder
import com.milavex.R
import com.milavex.module.message.im.attachment.BuyAttachment
import com.milavex.module.message.im.attachment.FriendAttachment
import com.milavex.module.message.im.attachment.OrderConfirmAttachment
import com.milavex.module.message.im.attachment.RechargeAttachment
import com.milavex.module.message.im.attachment.ServiceUpdateAttachment
import com.milavex.module.message.im.attachment.SystemAttachment
import com.milavex.presenter.message.SystemMsgPresenter

/**
 * 小助手消息: the messages of the assistant account, newest first, in SystemMsgActivity's list
 * layout without its agree / reject buttons.
 */
@Builder
class MsgAssistantActivity : BaseMVPActivity<SystemMsgPresenter>() {

    /**
     * The generated builder requires this account. It names both the conversation whose unread
     * count is cleared and the one queried.
     */
    @Required
    var account = ""

    private lateinit var mAdapter: RecyclerAdapter<IMMessage>
    private lateinit var mSysList: RecyclerView
    private lateinit var mTvEmpty: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_system_msg)
        SetStatusBarColor(this, R.color.white)
        findViewById<TextView>(R.id.toolbar_title).text = "小助手"
        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener { finish() }
        mSysList = findViewById(R.id.sysList)
        mTvEmpty = findViewById(R.id.emptyList)
        // This screen has no network-error state, so only the list and empty views are switched.
        findViewById<LinearLayout>(R.id.netWorkError).visibility = View.GONE
        val refreshLayout = findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // There is no paging; each load replaces the rows as a whole.
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setOnRefreshListener {
            getData()
            // The spinner closes after 1000 ms, whether or not the reply has come.
            refreshLayout.finishRefresh(1000)
        }
        // Rows reuse the system notification item layout; a single view type is built.
        mAdapter = RecyclerAdapter<IMMessage>(this) { adapter, parent, _ ->
            val rView = adapter.getView(R.layout.message_system_notification_view_item, parent)
            object : RecyclerHolder<IMMessage>(rView) {
                override fun setData(view: View, msg: IMMessage, position: Int) {
                    view.findViewById<HeadImageView>(R.id.from_account_head_image).loadBuddyAvatar(msg.fromAccount)
                    view.findViewById<TextView>(R.id.from_account_text).text =
                            UserInfoHelper.getUserDisplayNameEx(msg.fromAccount, "我")
                    view.findViewById<TextView>(R.id.content_text).text =
                            if (msg.content.isNullOrEmpty()) title(msg.attachment) else msg.content
                    view.findViewById<TextView>(R.id.notification_time).text = TimeUtil.getTimeShowString(msg.time, false)
                    // Both operator areas are hidden on every bind, so these notices never offer
                    // actions.
                    view.findViewById<View>(R.id.operator_layout).visibility = View.GONE
                    view.findViewById<View>(R.id.operator_result).visibility = View.GONE
                }
            }
        }
        mSysList.layoutManager = LinearLayoutManager(this)
        mSysList.adapter = mAdapter
        // The count is cleared on open, before any data loads.
        NIMSDK.getMsgService().clearUnreadCount(account, SessionTypeEnum.P2P)
        getData()
    }

    /** The title of a custom notice, as a text message shows its content. */
    private fun title(attachment: MsgAttachment?): String? = when (attachment) {
        is BuyAttachment -> attachment.buyBean?.title
        is FriendAttachment -> attachment.friendBean?.title
        is ServiceUpdateAttachment -> attachment.serviceUpdate?.title
        is OrderConfirmAttachment -> attachment.orderConfirmBean?.title
        is RechargeAttachment -> attachment.rechargeBean?.title
        is SystemAttachment -> attachment.systemMsgBean?.title
        else -> attachment?.toString()
    }

    private fun getData() {
        // The same call serves the first load and every refresh.
        presenter.getDataByIM(MessageBuilder.createEmptyMessage(account, SessionTypeEnum.P2P, 0))
    }

    /**
     * Only code 200 with a list replaces the rows. Another code or a null list keeps the old rows,
     * and exception is not read.
     */
    fun getSystemMsgResult(code: Int, result: List<IMMessage>?, exception: Throwable?) {
        if (code == 200 && result != null) {
            mAdapter.refreshData(result)
        }
        // Visibility follows what the adapter holds. A failed refresh after a good load still
        // shows the earlier messages, and a first failure shows the empty view.
        val empty = mAdapter.dataList.isEmpty()
        mSysList.visibility = if (empty) View.GONE else View.VISIBLE
        mTvEmpty.visibility = if (empty) View.VISIBLE else View.GONE
    }
}
