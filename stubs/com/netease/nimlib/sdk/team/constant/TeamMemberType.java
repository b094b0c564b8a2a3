/* Stand-in for the NetEase NIM SDK, written from this app's callers (not the real library). */
package com.netease.nimlib.sdk.team.constant;

public enum TeamMemberType {
    Normal,
    Manager,
    Owner
}
