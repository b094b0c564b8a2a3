/* Stand-in for the NetEase NIM SDK, written from this app's callers (not the real library). */
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.msg.MsgService;

/** Shortcuts to the services. */
public final class NIMSDK {
    private NIMSDK() {
    }

    public static MsgService getMsgService() {
        return NIMClient.getService(MsgService.class);
    }
}
