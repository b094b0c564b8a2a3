/* Stand-in for the NetEase NIM SDK, written from this app's callers (not the real library). */
package com.netease.nimlib.sdk.team.constant;

/** Team fields that TeamService.updateTeam / updateTeamFields can change. */
public enum TeamFieldEnum {
    /** Value: String. */
    Name,
    /** Value: String. */
    Introduce,
    /** Value: VerifyTypeEnum. */
    VerifyType,
    /** Value: String (URL or local path). */
    ICON
}
