/* Stand-in for the NetEase NIM SDK, written from this app's callers (not the real library). */
package com.netease.nimlib.sdk.msg.constant;

/** Handling state of a system message; init means not handled yet. */
public enum SystemMessageStatus {
    init,
    passed,
    declined,
    ignored,
    expired
}
