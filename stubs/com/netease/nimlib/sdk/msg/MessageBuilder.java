/* Stand-in for the NetEase NIM SDK, written from this app's callers (not the real library). */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.standin.MessageImpl;

import java.io.File;

/** Builds messages from the logged-in account; nothing is stored until MsgService.sendMessage. */
public final class MessageBuilder {
    private MessageBuilder() {
    }

    /** A tip line (set its content before sending). */
    public static IMMessage createTipMessage(String sessionId, SessionTypeEnum sessionType) {
        return MessageImpl.create(sessionId, sessionType, MessageImpl.KIND_TIP, "");
    }

    public static IMMessage createFileMessage(String sessionId, SessionTypeEnum sessionType, File file, String displayName) {
        MessageImpl message = MessageImpl.create(sessionId, sessionType, MessageImpl.KIND_FILE, "[文件] " + displayName);
        message.setAttachment(new MessageImpl.FileAttachment(file.getAbsolutePath(), displayName, file.length()));
        return message;
    }

    /** An unsent message used only as a time anchor for MsgService.pullMessageHistory. */
    public static IMMessage createEmptyMessage(String sessionId, SessionTypeEnum sessionType, long time) {
        MessageImpl message = MessageImpl.create(sessionId, sessionType, MessageImpl.KIND_TEXT, "");
        message.setTime(time);
        return message;
    }
}
