/* Stand-in for the NetEase NIM SDK, written from this app's callers (not the real library). */
package com.netease.nimlib.sdk.search.model;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/** One hit of LuceneService.searchAllSession. */
public class MsgIndexRecord {
    private final IMMessage message;
    private final String sessionId;
    private final SessionTypeEnum sessionType;
    private final long time;

    public MsgIndexRecord(IMMessage message, String sessionId, SessionTypeEnum sessionType, long time) {
        this.message = message;
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        this.time = time;
    }

    public IMMessage getMessage() {
        return message;
    }

    /** The other party of the conversation, as seen by the logged-in account. */
    public String getSessionId() {
        return sessionId;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    public long getTime() {
        return time;
    }
}
