/* Stand-in for the NetEase NIM SDK, written from this app's callers (not the real library). */
package com.netease.nimlib.standin;

import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.Map;

/** A profile as the app's backend gave it to the IM service (NimStandIn.updateUser). */
public class UserInfoImpl implements NimUserInfo {
    private final String account;
    private final String name;
    private final String avatar;
    private final Map<String, Object> extension;

    UserInfoImpl(String account, String name, String avatar, Map<String, Object> extension) {
        this.account = account;
        this.name = name;
        this.avatar = avatar;
        this.extension = extension;
    }

    @Override
    public String getAccount() {
        return account;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    @Override
    public Map<String, Object> getExtensionMap() {
        return extension;
    }

    @Override
    public GenderEnum getGenderEnum() {
        return GenderEnum.UNKNOWN;
    }
}
