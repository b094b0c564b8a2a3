/*
 * Binds one recent contact each time the list reuses the row, looking up every view again on each
 * bind. The title comes from the session type and contact id. The avatar source differs for team
 * and single-user sessions. The time is formatted in two steps. The unread badge is shown or
 * hidden and its text capped.
 */
package com.milavex.module.message

import android.view.View
import android.widget.TextView
import com.lxj.androidktx.core.toDateString
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.business.uinfo.UserInfoHelper
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.uber.baselibrary.expansion.formatDingDate
import com.uber.baselibrary.expansion.loadUrl
import com.uber.baselibrary.expansion.setVisible
import com.uber.baselibrary.widget.RecyclerHolder
import com.milavex.R
import de.hdodenhof.circleimageview.CircleImageView

/**
 * 会话列表项: title, last message, time and the unread badge of one recent contact.
 */
class MessageHolder(val item: View) : RecyclerHolder<RecentContact>(item) {
    override fun setData(view: View, data: RecentContact, position: Int) {
        view.findViewById<TextView>(R.id.conversationTitle).text =
                UserInfoHelper.getUserTitleName(data.contactId, data.sessionType)
        view.findViewById<TextView>(R.id.conversationContent).text = data.content
        // The certification mark is hidden on every bind, so a reused row does not keep it.
        view.findViewById<TextView>(R.id.team_certification).setVisible(false)

        val conversationAvatar = view.findViewById<CircleImageView>(R.id.conversationAvatar)
        if (data.sessionType == SessionTypeEnum.Team) {
            // When the team is not in the provider, ?. passes null, with the default team image
            // given as defRes.
            conversationAvatar.loadUrl(NimUIKit.getTeamProvider().getTeamById(data.contactId)?.icon,
                    defRes = R.mipmap.icon_default_team_avatar)
        } else {
            conversationAvatar.loadUrl(NimUIKit.getUserInfoProvider().getUserInfo(data.contactId)?.avatar,
                    defRes = R.mipmap.icon_default_avatar)
        }

        // The timestamp is first rendered as yyyy-MM-dd HH:mm:ss, the form formatDingDate
        // receives.
        view.findViewById<TextView>(R.id.conversationTime).text =
                data.time.toDateString(formatStr = "yyyy-MM-dd HH:mm:ss").formatDingDate()

        //未读数
        val unReadNum = view.findViewById<TextView>(R.id.unReadNum)
        unReadNum.setVisible(data.unreadCount > 0)
        // Example: 150 unread shows 99+, and 7 shows 7. At 0 the text is still set, but the badge
        // is hidden above.
        unReadNum.text = if (data.unreadCount > 99) "99+" else data.unreadCount.toString()
    }
}
