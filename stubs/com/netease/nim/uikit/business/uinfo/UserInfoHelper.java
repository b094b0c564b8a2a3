/* Stand-in for the NetEase NIM UIKit, written from this app's callers (not the real library). */
package com.netease.nim.uikit.business.uinfo;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;
import com.netease.nimlib.standin.NimStandIn;

public final class UserInfoHelper {
    private UserInfoHelper() {
    }

    /** Title of a conversation: the team name for a team, the user's display name otherwise. */
    public static String getUserTitleName(String id, SessionTypeEnum sessionType) {
        if (sessionType == SessionTypeEnum.Team) {
            Team team = NimUIKit.getTeamProvider().getTeamById(id);
            return team == null || team.getName() == null ? id : team.getName();
        }
        return displayName(id);
    }

    /** alias when account is the logged-in account, the display name otherwise. */
    public static String getUserDisplayNameEx(String account, String alias) {
        if (account != null && account.equals(NimStandIn.get().getAccount())) {
            return alias;
        }
        return displayName(account);
    }

    private static String displayName(String account) {
        UserInfo info = NimUIKit.getUserInfoProvider().getUserInfo(account);
        return info == null || info.getName() == null ? account : info.getName();
    }
}
