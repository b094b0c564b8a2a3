/* Stand-in for the NetEase NIM SDK, written from this app's callers (not the real library). */
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.standin.NimStandIn;

/** Entry point. Every service interface is answered by the one in-memory NimStandIn. */
public final class NIMClient {
    private NIMClient() {
    }

    /** Keeps the context and options; with non-empty loginInfo the account counts as logged in at once. */
    public static void init(Context context, LoginInfo loginInfo, SDKOptions options) {
        NimStandIn.get().init(context, options);
        if (loginInfo != null) {
            NimStandIn.get().autoLogin(loginInfo);
        }
    }

    public static <T> T getService(Class<T> clazz) {
        NimStandIn store = NimStandIn.get();
        if (!clazz.isInstance(store)) {
            throw new IllegalArgumentException("NIM stand-in has no service " + clazz.getName());
        }
        return clazz.cast(store);
    }

    /** Kept as a flag; the stand-in posts no notifications. */
    public static void toggleNotification(boolean on) {
        NimStandIn.get().setNotificationOn(on);
    }
}
