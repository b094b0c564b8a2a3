/* Stand-in for the NetEase NIM SDK, written from this app's callers (not the real library). */
package com.netease.nimlib.standin;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

/** A snapshot of one conversation, built on each query. setTag is saved by MsgService.updateRecent. */
public class RecentContactImpl implements RecentContact {
    private final String contactId;
    private final SessionTypeEnum sessionType;
    private final long time;
    private final int unreadCount;
    private final String content;
    private final String fromAccount;
    private long tag;
    private boolean aited;

    RecentContactImpl(String contactId, SessionTypeEnum sessionType, long tag, long time, int unreadCount,
                      String content, String fromAccount) {
        this.contactId = contactId;
        this.sessionType = sessionType;
        this.tag = tag;
        this.time = time;
        this.unreadCount = unreadCount;
        this.content = content;
        this.fromAccount = fromAccount;
    }

    @Override
    public String getContactId() {
        return contactId;
    }

    @Override
    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    @Override
    public long getTag() {
        return tag;
    }

    @Override
    public void setTag(long tag) {
        this.tag = tag;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public int getUnreadCount() {
        return unreadCount;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public String getFromAccount() {
        return fromAccount;
    }

    /** Set by TeamMemberAitHelper when an unread team message mentions the logged-in account. */
    public boolean isAited() {
        return aited;
    }

    public void setAited(boolean aited) {
        this.aited = aited;
    }
}
