/* Stand-in for the NetEase NIM SDK, written from this app's callers (not the real library). */
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/** One conversation in the recent list, as seen by the logged-in account. */
public interface RecentContact {
    /** The other party: a P2P account or a team id. */
    String getContactId();

    SessionTypeEnum getSessionType();

    /** Free bits the app uses (bit 1 = pinned); saved with MsgService.updateRecent. */
    long getTag();

    void setTag(long tag);

    /** Time of the last message. */
    long getTime();

    /** Messages from others not yet read (see MsgService.clearUnreadCount). */
    int getUnreadCount();

    /** Content of the last message. */
    String getContent();

    /** Sender of the last message. */
    String getFromAccount();
}
