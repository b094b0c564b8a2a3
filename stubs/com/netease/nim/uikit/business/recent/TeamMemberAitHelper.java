/* Stand-in for the NetEase NIM UIKit, written from this app's callers (not the real library). */
package com.netease.nim.uikit.business.recent;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.standin.NimStandIn;
import com.netease.nimlib.standin.RecentContactImpl;

import java.util.Set;

/** "@" mentions in team messages: a message mentions the user when its text has "@" + their account. */
public final class TeamMemberAitHelper {
    private TeamMemberAitHelper() {
    }

    public static boolean isAitMessage(IMMessage message) {
        String me = NimStandIn.get().getAccount();
        return message != null && me != null && message.getSessionType() == SessionTypeEnum.Team
                && !me.equals(message.getFromAccount()) && message.getContent() != null
                && message.getContent().contains("@" + me);
    }

    /** Marks the contact as mentioned when any of the cached messages mention the user. */
    public static void setRecentContactAited(RecentContact recentContact, Set<IMMessage> aitMessages) {
        if (!(recentContact instanceof RecentContactImpl) || aitMessages == null) {
            return;
        }
        for (IMMessage m : aitMessages) {
            if (isAitMessage(m) && recentContact.getContactId().equals(m.getSessionId())) {
                ((RecentContactImpl) recentContact).setAited(true);
                return;
            }
        }
    }
}
