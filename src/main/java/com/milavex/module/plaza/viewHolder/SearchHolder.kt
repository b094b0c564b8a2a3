/*
 * Binds one message-search hit from the NIM SDK to a conversation-style row. It hides the unread
 * badge and sets the title from the session id and type. It then branches on session type: P2P
 * rows show the content and the user's avatar, and Team rows prefix the sender's nickname and show
 * the team icon. Last, it writes the formatted time.
 */
package com.milavex.module.plaza.viewHolder

import android.view.View
import android.widget.TextView

import com.lxj.androidktx.core.toDateString
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.business.uinfo.UserInfoHelper
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.search.model.MsgIndexRecord
import com.uber.baselibrary.expansion.formatDingDate
import com.uber.baselibrary.expansion.loadUrl
import com.uber.baselibrary.expansion.setVisible
import com.uber.baselibrary.widget.RecyclerHolder
import com.milavex.R

import de.hdodenhof.circleimageview.CircleImageView

class SearchHolder(val item: View) : RecyclerHolder<MsgIndexRecord>(item) {
    override fun setData(view: View, data: MsgIndexRecord, position: Int) {
        // A record without a message leaves every view of the row as it was bound before.
        if (data.message == null) return

        //unReadNum
        val unReadNum = view.findViewById<TextView>(R.id.unReadNum)
        // The badge is hidden for every bound record, so search rows never show an unread count.
        unReadNum.setVisible(false)

        //title
        val userTitleName = UserInfoHelper.getUserTitleName(data.sessionId, data.sessionType)
        val conversationTitle = view.findViewById<TextView>(R.id.conversationTitle)
        conversationTitle.text = userTitleName

        when (data.sessionType) {
            SessionTypeEnum.P2P -> {
                val tvContent = view.findViewById<TextView>(R.id.conversationContent)
                tvContent.text = data.message.content
                val userInfo = NimUIKit.getUserInfoProvider().getUserInfo(data.sessionId)
                // With no user info the avatar shows the default picture.
                if (userInfo != null) {
                    val conversationAvatar = view.findViewById<CircleImageView>(R.id.conversationAvatar)
                    conversationAvatar.loadUrl(userInfo.avatar, defRes = R.mipmap.icon_default_avatar)
                } else {
                    view.findViewById<CircleImageView>(R.id.conversationAvatar).loadUrl(null, defRes = R.mipmap.icon_default_avatar)
                }
            }
            SessionTypeEnum.Team -> {
                // Example: fromNick "Ann" with content "hi" shows "Ann:hi", and a null or empty
                // nickname shows only "hi".
                val names = if (data.message.fromNick.isNullOrEmpty()) "" else "${data.message.fromNick}:"
                val tvContent = view.findViewById<TextView>(R.id.conversationContent)
                tvContent.text = names + data.message.content
                // With no cached team the row falls back to the team default picture, not the user
                // one.
                val team = NimUIKit.getTeamProvider().getTeamById(data.sessionId)
                if (team != null) {
                    val conversationAvatar = view.findViewById<CircleImageView>(R.id.conversationAvatar)
                    conversationAvatar.loadUrl(team.icon, defRes = R.mipmap.icon_default_team_avatar)
                } else {
                    view.findViewById<CircleImageView>(R.id.conversationAvatar).loadUrl(null, defRes = R.mipmap.icon_default_team_avatar)
                }
            }
            else -> {}
        }
        // The time is first rendered as "yyyy-MM-dd HH:mm:ss" and then reformatted by
        // formatDingDate. An exception from either step is only printed, and the time view keeps
        // its previous text.
        try {
            val dateString = data.time.toDateString(formatStr = "yyyy-MM-dd HH:mm:ss")
            val tvTime = view.findViewById<TextView>(R.id.conversationTime)
            tvTime.text = dateString.formatDingDate()
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }
}
