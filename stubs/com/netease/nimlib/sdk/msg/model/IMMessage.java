/* Stand-in for the NetEase NIM SDK, written from this app's callers (not the real library). */
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;

/** One chat message. Built with MessageBuilder, sent with MsgService.sendMessage. */
public interface IMMessage extends Serializable {
    /** The other party (P2P account or team id) as seen by the sender. */
    String getSessionId();

    SessionTypeEnum getSessionType();

    String getFromAccount();

    String getFromNick();

    String getContent();

    void setContent(String content);

    /** Milliseconds since the epoch, set when the message is sent. */
    long getTime();

    /** Null for text and tip messages. */
    MsgAttachment getAttachment();

    CustomMessageConfig getConfig();

    void setConfig(CustomMessageConfig config);
}
