/*
 * Shows one list that merges pending team-join applications from the NIM messaging SDK with
 * organisation invitations from the app's own HTTP service, and lets the user accept, reject or
 * ignore each one. onCreate wires the views and a single adapter whose holder binds either a
 * SystemMessage or an OrgItem into the same row layout. Loading is a fixed chain: getSysList
 * clears the list, queries NIM and appends deduplicated messages, then always calls getOrgList.
 * getOrgList appends the invitations and calls showPlaceHolder to swap between the list and the
 * empty view. Pull-to-refresh reruns the chain from offset zero.
 */
package com.milavex.module.message

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.lxj.androidktx.core.dp2px
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.business.uinfo.UserInfoHelper
import com.netease.nim.uikit.common.ui.imageview.HeadImageView
import com.netease.nim.uikit.common.util.sys.TimeUtil
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.SystemMessageService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.constant.SystemMessageStatus
import com.netease.nimlib.sdk.msg.constant.SystemMessageType
import com.netease.nimlib.sdk.msg.model.SystemMessage
import com.netease.nimlib.sdk.team.TeamService
import com.netease.nimlib.sdk.team.model.Team
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.uber.baselibrary.common.BaseActivity
import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.util.SetStatusBarColor
import com.uber.baselibrary.widget.RecyclerAdapter
import com.uber.baselibrary.widget.RecyclerHolder
import com.uber.baselibrary.widget.SpaceDecoration
import com.milavex.R
import com.milavex.bean.plaza.OrgItem
import com.milavex.http.UberApi
import com.milavex.http.service.ContactService
import com.milavex.module.dynamic.userCenter.UserCenterActivity
import com.milavex.module.message.im.ChatManager

class SystemMsgActivity : BaseActivity() {

    /**
     * Start index for the NIM query; both callers set it to 0 before getSysList, so each query
     * reads from the first stored message.
     */
    private var offset: Int = 0

    /**
     * Holds SystemMessage and OrgItem objects side by side; system messages always come first
     * because getOrgList runs only after the NIM query finishes.
     */
    private lateinit var mAdapter: RecyclerAdapter<Any>

    private lateinit var mSysList: RecyclerView
    private lateinit var mRefreshLayout: SmartRefreshLayout
    private lateinit var mTvEmpty: LinearLayout
    /**
     * showPlaceHolder hides this view in both of its branches and nothing here ever shows it.
     */
    private lateinit var mTvError: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_system_msg)
        SetStatusBarColor(this, R.color.white)
        // Clears the unread counter of the conversation whose row opens this screen, as soon as it
        // opens.
        NIMClient.getService(MsgService::class.java).clearUnreadCount(ChatManager.Task_Assistant, SessionTypeEnum.P2P)
        val toolbarTitle = findViewById<TextView>(R.id.toolbar_title)
        toolbarTitle.text = "提醒"
        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener { finish() }
        mSysList = findViewById(R.id.sysList)
        mRefreshLayout = findViewById(R.id.refreshLayout)
        mTvEmpty = findViewById(R.id.emptyList)
        mTvError = findViewById(R.id.netWorkError)
        mRefreshLayout.setOnRefreshListener {
            offset = 0
            getSysList()
            // The 1000 ms delay ends the refresh animation on a timer, regardless of when the two
            // requests actually complete.
            mRefreshLayout.finishRefresh(1000)
        }
        // With load-more off, offset never advances a second page; only the first batch of 100 is
        // ever requested.
        mRefreshLayout.setEnableLoadMore(false)
        // The factory ignores the view-type argument, so every row uses the same layout and
        // setData decides per item which fields and buttons to fill.
        mAdapter = RecyclerAdapter<Any>(this) { adapter, parent, _ ->
            val rView = adapter.getView(R.layout.message_system_notification_view_item, parent)
            rView.setBackgroundResource(R.drawable.nim_list_item_bg_selecter)
            object : RecyclerHolder<Any>(rView) {
                val headImageView: HeadImageView = rView.findViewById(R.id.from_account_head_image)
                val fromAccountText: TextView = rView.findViewById(R.id.from_account_text)
                val contentText: TextView = rView.findViewById(R.id.content_text)
                val time: TextView = rView.findViewById(R.id.notification_time)
                val operatorLayout: LinearLayout = rView.findViewById(R.id.operator_layout)
                val agree: Button = rView.findViewById(R.id.agree)
                val reject: Button = rView.findViewById(R.id.reject)
                val operatorResult: TextView = rView.findViewById(R.id.operator_result)
                // Dispatches on the item's runtime type; only SystemMessage and OrgItem are bound.
                override fun setData(view: View, msg: Any, position: Int) {
                    if (msg is SystemMessage) {
                        headImageView.loadBuddyAvatar(msg.fromAccount)
                        fromAccountText.text = UserInfoHelper.getUserDisplayNameEx(msg.fromAccount, "我")
                        contentText.text = getVerifyNotificationText(msg)
                        time.text = TimeUtil.getTimeShowString(msg.time, false)
                        // A status of init means the application has not been handled yet, so the
                        // action buttons are shown; any other status hides them and shows a label
                        // instead.
                        if (msg.status == SystemMessageStatus.init) {
                            operatorResult.visibility = View.GONE
                            operatorLayout.visibility = View.VISIBLE
                            agree.visibility = View.VISIBLE
                            reject.visibility = View.VISIBLE
                        } else {
                            agree.visibility = View.GONE
                            reject.visibility = View.GONE
                            operatorResult.visibility = View.VISIBLE
                            operatorResult.text = getVerifyNotificationDealResult(msg)
                        }
                        // Listeners are re-attached on every bind so a recycled holder acts on the
                        // message it currently shows.
                        agree.setOnClickListener {
                            agreeSystemMsg(msg)
                        }
                        reject.setOnClickListener {
                            rejectSystemMsg(msg)
                        }
                        // Removes a profile-click listener that an earlier OrgItem bind may have
                        // left on this recycled holder.
                        headImageView.setOnClickListener(null)
                    } else if (msg is OrgItem) {
                        // Falls back to the default avatar when the invite picture fails to load.
                        Glide.with(this@SystemMsgActivity)
                            .load(msg.invite_user_pic)
                            .error(R.mipmap.icon_default_avatar)
                            .into(headImageView)
                        fromAccountText.text = msg.user_name
                        contentText.text = msg.info
                        time.text = msg.add_time
                        operatorLayout.visibility = View.VISIBLE
                        agree.visibility = View.VISIBLE
                        reject.visibility = View.VISIBLE
                        reject.text = "忽略"
                        agree.setOnClickListener {
                            agreeOrgItem(msg)
                        }
                        reject.setOnClickListener {
                            ignoreOrgItem(msg)
                        }
                        headImageView.setOnClickListener {
                            // A null invite_user_id is passed on as 0.
                            UserCenterActivity.startActivity(this@SystemMsgActivity, msg.invite_user_id ?: 0)
                        }
                    }
                }

                // Approves the applicant into the team named by targetId on the NIM server, then
                // records the result locally and redraws the row.
                fun agreeSystemMsg(msg: SystemMessage) {
                    NIMClient.getService(TeamService::class.java).passApply(msg.targetId, msg.fromAccount)
                        .setCallback(object : RequestCallback<Void> {
                            override fun onSuccess(param: Void?) {
                                // The adapter is touched only on the main thread, so the success
                                // work is posted there.
                                runOnUiThread {
                                    // Persists the new status in NIM's local store so later
                                    // queries return the handled state.
                                    NIMClient.getService(SystemMessageService::class.java).setSystemMessageStatus(
                                        msg.messageId,
                                        SystemMessageStatus.passed
                                    )
                                    // Updates the in-memory object too, so the rebind takes the
                                    // else branch and shows the "passed" label.
                                    msg.status = SystemMessageStatus.passed
                                    mAdapter.notifyItemChanged(position)
                                }
                            }
                            // On failure or exception nothing changes, and the row keeps its
                            // buttons.
                            override fun onFailed(code: Int) {
                            }
                            override fun onException(exception: Throwable?) {
                            }
                        })
                }

                // Same flow as agreeSystemMsg, using rejectApply and the declined status.
                fun rejectSystemMsg(msg: SystemMessage) {
                    NIMClient.getService(TeamService::class.java).rejectApply(msg.targetId, msg.fromAccount, "")
                        .setCallback(object : RequestCallback<Void> {
                            override fun onSuccess(param: Void?) {
                                runOnUiThread {
                                    NIMClient.getService(SystemMessageService::class.java).setSystemMessageStatus(
                                        msg.messageId,
                                        SystemMessageStatus.declined
                                    )
                                    msg.status = SystemMessageStatus.declined
                                    mAdapter.notifyItemChanged(position)
                                }
                            }
                            override fun onFailed(code: Int) {
                            }
                            override fun onException(exception: Throwable?) {
                            }
                        })
                }

                // Builds the row text from the team name, for example a cached team called Alpha
                // gives "申请加入群 Alpha".
                fun getVerifyNotificationText(msg: SystemMessage): String {
                    val sb = StringBuilder()
                    UserInfoHelper.getUserDisplayNameEx(msg.fromAccount, "你")
                    var team = NimUIKit.getTeamProvider().getTeamById(msg.targetId)
                    // When the team is not in the UIKit cache, the Team attached to the message is
                    // used; if neither exists, the raw targetId is shown instead of a name.
                    if (team == null && msg.attachObject is Team) {
                        team = msg.attachObject as Team
                    }
                    val aim = if (team != null) team.name else msg.targetId
                    sb.append("申请加入群 ").append(aim)
                    return sb.toString()
                }

                // Maps a handled status to its label; any status not listed, including init, falls
                // through to "未处理".
                fun getVerifyNotificationDealResult(msg: SystemMessage): String {
                    return when {
                        msg.status == SystemMessageStatus.passed -> "已同意"
                        msg.status == SystemMessageStatus.declined -> "已拒绝"
                        msg.status == SystemMessageStatus.ignored -> "已忽略"
                        msg.status == SystemMessageStatus.expired -> "已过期"
                        else -> "未处理"
                    }
                }

                // Accepts an invitation through the HTTP service, shows a progress indicator until
                // the response arrives, and on success drops the item from the list.
                fun agreeOrgItem(msg: OrgItem) {
                    showProgress()
                    val mService = UberApi.getInstance().create(ContactService::class.java)
                    // A null id is sent as 0.
                    mService.agreeOrg(msg.id ?: 0).execute {
                        onNext { payload ->
                            hideProgress()
                            if (payload.isOk()) {
                                showSuccess("", "已同意")
                                // Removal is by object match, and notifyDataSetChanged redraws the
                                // whole list since the item's position is not tracked here.
                                mAdapter.dataList.remove(msg)
                                mAdapter.notifyDataSetChanged()
                            } else {
                                // A non-OK payload shows the server's msg text.
                                showError("", payload.msg)
                            }
                        }
                        onError {
                            hideProgress()
                            showError("", it.message)
                        }
                    }
                }
                // Same flow as agreeOrgItem, calling ignoreOrg and reporting "已忽略".
                fun ignoreOrgItem(msg: OrgItem) {
                    showProgress()
                    val mService = UberApi.getInstance().create(ContactService::class.java)
                    mService.ignoreOrg(msg.id ?: 0).execute {
                        onNext { payload ->
                            hideProgress()
                            if (payload.isOk()) {
                                showSuccess("", "已忽略")
                                mAdapter.dataList.remove(msg)
                                mAdapter.notifyDataSetChanged()
                            } else {
                                showError("", payload.msg)
                            }
                        }
                        onError {
                            hideProgress()
                            showError("", it.message)
                        }
                    }
                }
            }
        }
        mSysList.layoutManager = LinearLayoutManager(this)
        mSysList.adapter = mAdapter
        // Gap of 15 dp between rows, converted to pixels.
        mSysList.addItemDecoration(SpaceDecoration(mSysList.dp2px(15)))
        offset = 0
        // The indicator shown here is hidden in the getSysList and getOrgList callbacks.
        showProgress()
        getSysList()
    }

    /**
     * Empties the list first so a reload replaces both message and invitation items rather than
     * appending to old ones.
     */
    private fun getSysList() {
        mAdapter.dataList.clear()
        mAdapter.notifyDataSetChanged()
        // Requests only ApplyJoinTeam messages, at most 100, starting at offset.
        NIMClient.getService(SystemMessageService::class.java)
            .querySystemMessageByType(
                listOf(SystemMessageType.ApplyJoinTeam),
                offset,
                100
            )
            .setCallback(object : RequestCallback<List<SystemMessage>> {
                override fun onSuccess(syslist: List<SystemMessage>) {
                    if (syslist.isEmpty()) {
                        hideProgress()
                    } else {
                        hideProgress()
                        val systemMsgs = ArrayList<SystemMessage>()
                        syslist.forEach {
                            Log.e("syslist", Gson().toJson(it))
                            // skipped when a kept message has the same team and sender
                            val exists = systemMsgs.any { b -> b.targetId == it.targetId && b.fromAccount == it.fromAccount }
                            if (!exists) {
                                systemMsgs.add(it)
                            }
                        }

                        if (offset == 0) {
                            mAdapter.dataList.clear()
                        }
                        // Advances by the number kept after deduplication, not by the number
                        // returned; for example, 5 returned with 2 skipped moves offset by 3.
                        offset += systemMsgs.size
                        mAdapter.dataList.addAll(systemMsgs)
                        mAdapter.notifyDataSetChanged()
                    }
                    // getOrgList runs on success, failure and exception alike, so invitations
                    // still load when the NIM query fails.
                    getOrgList()
                }

                override fun onFailed(code: Int) {
                    Log.e("getSysList", "onFailed  $code")
                    hideProgress()
                    getOrgList()
                }

                override fun onException(exception: Throwable?) {
                    Log.e("getSysList", "onException  ${exception?.message}")
                    hideProgress()
                    getOrgList()
                }
            })
    }

    /**
     * Fetches organisation invitations and appends them after the system messages already in the
     * list.
     */
    private fun getOrgList() {
        val mService = UberApi.getInstance().create(ContactService::class.java)
        mService.getOrgList().execute {
            onNext { payload ->
                hideProgress()
                if (payload.isOk()) {
                    // A null data field adds nothing.
                    mAdapter.dataList.addAll(payload.data ?: arrayListOf())
                    mAdapter.notifyDataSetChanged()
                }
                // The placeholder is re-evaluated whether or not the payload was OK, so an empty
                // result still shows the empty view.
                showPlaceHolder()
            }
            // On a request error, whatever system messages were loaded stay visible.
            onError {
                showPlaceHolder()
            }
        }
    }

    /**
     * Shows the empty view when the merged list has no items and the list otherwise.
     */
    internal fun showPlaceHolder() {
        if (mAdapter.dataList.isEmpty()) {
            mSysList.visibility = View.GONE
            mTvEmpty.visibility = View.VISIBLE
            mTvError.visibility = View.GONE
        } else {
            mSysList.visibility = View.VISIBLE
            mTvEmpty.visibility = View.GONE
            mTvError.visibility = View.GONE
        }
    }

}
