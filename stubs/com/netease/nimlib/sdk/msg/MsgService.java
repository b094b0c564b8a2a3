/* Stand-in for the NetEase NIM SDK, written from this app's callers (not the real library). */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

/** Messages and recent conversations of the logged-in account, kept in memory by the stand-in. */
public interface MsgService {
    /** Pass to setChattingAccount when no conversation is open. */
    String MSG_CHATTING_ACCOUNT_NONE = "";

    /** Stores the message and shows it to MsgServiceObserve observers. resend is ignored. */
    InvocationFuture<Void> sendMessage(IMMessage message, boolean resend);

    /** Up to limit messages of anchor's conversation older than anchor, newest first. persist is ignored. */
    InvocationFuture<List<IMMessage>> pullMessageHistory(IMMessage anchor, int limit, boolean persist);

    /** The conversation on screen; its messages count as read on arrival. */
    void setChattingAccount(String account, SessionTypeEnum sessionType);

    void clearUnreadCount(String account, SessionTypeEnum sessionType);

    void clearAllUnreadCount();

    /** Conversations of the logged-in account, newest first. */
    InvocationFuture<List<RecentContact>> queryRecentContacts();

    /** Saves the contact's tag. */
    void updateRecent(RecentContact recent);

    /** Hides the conversation until a newer message arrives. */
    void deleteRecentContact2(String account, SessionTypeEnum sessionType);

    /** Parser for the attachments of custom messages (see NimStandIn.pushCustomMessage). */
    void registerCustomAttachmentParser(MsgAttachmentParser parser);
}
