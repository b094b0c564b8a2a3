/* Stand-in for the NetEase NIM SDK, written from this app's callers (not the real library). */
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.SystemMessageStatus;

/** A notice such as a team-join application. */
public interface SystemMessage {
    long getMessageId();

    String getFromAccount();

    /** The team id the notice is about. */
    String getTargetId();

    long getTime();

    SystemMessageStatus getStatus();

    void setStatus(SystemMessageStatus status);

    /** For a team application: the Team. */
    Object getAttachObject();
}
