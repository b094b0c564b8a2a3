/* Stand-in for the NetEase NIM UIKit, written from this app's callers (not the real library). */
package com.netease.nim.uikit.api;

import android.content.Context;

import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nim.uikit.api.model.location.LocationProvider;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.business.session.ChatActivity;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;
import com.netease.nimlib.standin.NimStandIn;

import java.util.ArrayList;
import java.util.List;

/** UI kit entry point over the in-memory NIM stand-in. */
public final class NimUIKit {
    private static final UserInfoProvider USER_INFO_PROVIDER = new UserInfoProvider();
    private static final TeamProvider TEAM_PROVIDER = new TeamProvider();
    private static final TeamChangedObservable TEAM_CHANGED_OBSERVABLE = new TeamChangedObservable();
    private static LocationProvider locationProvider;
    private static SessionCustomization p2pCustomization;
    private static SessionCustomization teamCustomization;

    private NimUIKit() {
    }

    public static void init(Context context) {
        NimStandIn.get().init(context, null);
    }

    /** The logged-in account, when credentials were cached from an earlier login. */
    public static void setAccount(String account) {
        NimStandIn.get().setAccount(account);
    }

    /** Succeeds for any non-empty account and token (they come from the app's backend); 302 otherwise. */
    public static void login(LoginInfo loginInfo, RequestCallback<LoginInfo> callback) {
        NimStandIn.get().login(loginInfo).setCallback(callback);
    }

    /** Kept for a location picker; the stand-in chat screen has no location action. */
    public static void setLocationProvider(LocationProvider provider) {
        locationProvider = provider;
    }

    public static void setCommonP2PSessionCustomization(SessionCustomization customization) {
        p2pCustomization = customization;
    }

    public static void setCommonTeamSessionCustomization(SessionCustomization customization) {
        teamCustomization = customization;
    }

    /** The customization the chat screen of the session type uses, or null. */
    public static SessionCustomization getCommonSessionCustomization(SessionTypeEnum sessionType) {
        return sessionType == SessionTypeEnum.Team ? teamCustomization : p2pCustomization;
    }

    /** Opens the chat screen with account; context may be null or a non-activity context. */
    public static void startP2PSession(Context context, String account) {
        ChatActivity.start(context, account, SessionTypeEnum.P2P);
    }

    public static void startTeamSession(Context context, String tid) {
        ChatActivity.start(context, tid, SessionTypeEnum.Team);
    }

    public static UserInfoProvider getUserInfoProvider() {
        return USER_INFO_PROVIDER;
    }

    public static TeamProvider getTeamProvider() {
        return TEAM_PROVIDER;
    }

    public static TeamChangedObservable getTeamChangedObservable() {
        return TEAM_CHANGED_OBSERVABLE;
    }

    /** Profiles as the app's backend gave them to the IM service. */
    public static final class UserInfoProvider {
        UserInfoProvider() {
        }

        public UserInfo getUserInfo(String account) {
            return account == null ? null : NimStandIn.get().userInfo(account);
        }

        public void getUserInfoAsync(List<String> accounts, SimpleCallback<List<UserInfo>> callback) {
            final List<UserInfo> infos = new ArrayList<>();
            if (accounts != null) {
                for (String account : accounts) {
                    if (account != null) {
                        infos.add(NimStandIn.get().userInfo(account));
                    }
                }
            }
            if (callback != null) {
                NimStandIn.onMain(() -> callback.onResult(true, infos, 200));
            }
        }
    }

    public static final class TeamProvider {
        TeamProvider() {
        }

        /** The team if the stand-in has seen it, else null. */
        public Team getTeamById(String tid) {
            return NimStandIn.get().knownTeam(tid);
        }
    }

    /** The kit's own screens would refresh member lists from here; the stand-in chat screen shows none. */
    public static final class TeamChangedObservable {
        TeamChangedObservable() {
        }

        public void notifyTeamMemberDataUpdate(List<TeamMember> members) {
        }
    }
}
