/* Stand-in for the NetEase NIM SDK, written from this app's callers (not the real library). */
package com.netease.nimlib.sdk.msg.constant;

/** Kinds of system message the stand-in produces. */
public enum SystemMessageType {
    /** Someone asked to join a team that needs approval. */
    ApplyJoinTeam
}
