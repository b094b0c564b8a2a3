/* Stand-in for the NetEase NIM SDK, written from this app's callers (not the real library). */
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;

import java.io.Serializable;

/** A team (group chat); the app passes it between screens as a Serializable extra. */
public interface Team extends Serializable {
    /** The team id (tid). */
    String getId();

    String getName();

    String getIcon();

    String getIntroduce();

    /** Account of the creator; empty when not known to the stand-in. */
    String getCreator();

    VerifyTypeEnum getVerifyType();

    TeamMessageNotifyTypeEnum getMessageNotifyType();

    /** Client-side extension JSON, or null. */
    String getExtension();

    /** Server-side extension JSON, or null. */
    String getExtServer();

    /** True when the logged-in account is a member. */
    boolean isMyTeam();
}
