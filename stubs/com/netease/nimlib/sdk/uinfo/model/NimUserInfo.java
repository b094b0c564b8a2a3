/* Stand-in for the NetEase NIM SDK, written from this app's callers (not the real library). */
package com.netease.nimlib.sdk.uinfo.model;

import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;

import java.util.Map;

public interface NimUserInfo extends UserInfo {
    /** Extra fields set by the app's backend; empty in the stand-in. */
    Map<String, Object> getExtensionMap();

    GenderEnum getGenderEnum();
}
