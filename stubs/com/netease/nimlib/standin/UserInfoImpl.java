/* Stand-in for the NetEase NIM SDK, written from this app's callers (not the real library). */
package com.netease.nimlib.standin;

import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.Collections;
import java.util.Map;

/** User profiles live in the app's backend, not here: the stand-in knows an account only by its id. */
public class UserInfoImpl implements NimUserInfo {
    private final String account;

    public UserInfoImpl(String account) {
        this.account = account;
    }

    @Override
    public String getAccount() {
        return account;
    }

    @Override
    public String getName() {
        return account;
    }

    @Override
    public String getAvatar() {
        return null;
    }

    @Override
    public Map<String, Object> getExtensionMap() {
        return Collections.emptyMap();
    }

    @Override
    public GenderEnum getGenderEnum() {
        return GenderEnum.UNKNOWN;
    }
}
