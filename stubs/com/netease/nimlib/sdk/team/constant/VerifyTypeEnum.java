/* Stand-in for the NetEase NIM SDK, written from this app's callers (not the real library). */
package com.netease.nimlib.sdk.team.constant;

/** How others join: Free joins at once, Apply needs approval, Private refuses applications. */
public enum VerifyTypeEnum {
    Free,
    Apply,
    Private
}
