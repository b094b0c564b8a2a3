/* Stand-in for the NetEase NIM SDK, written from this app's callers (not the real library). */
package com.netease.nimlib.sdk.msg.constant;

/** Kind of conversation: one-to-one (P2P) or team. None stands for "no session". */
public enum SessionTypeEnum {
    None,
    P2P,
    Team
}
