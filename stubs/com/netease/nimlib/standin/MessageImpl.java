/* Stand-in for the NetEase NIM SDK, written from this app's callers (not the real library). */
package com.netease.nimlib.standin;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.json.JSONObject;

import java.util.UUID;

/** The in-memory message. */
public class MessageImpl implements IMMessage {
    public static final String KIND_TEXT = "text";
    public static final String KIND_TIP = "tip";
    public static final String KIND_FILE = "file";
    public static final String KIND_CUSTOM = "custom";

    private final String uuid = UUID.randomUUID().toString();
    private final String sessionId;
    private final SessionTypeEnum sessionType;
    private final String kind;
    private String fromAccount;
    private String fromNick;
    private String content;
    private long time;
    private MsgAttachment attachment;
    private CustomMessageConfig config;

    private MessageImpl(String sessionId, SessionTypeEnum sessionType, String kind, String content) {
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        this.kind = kind;
        this.content = content;
    }

    /** A message from the logged-in account. */
    public static MessageImpl create(String sessionId, SessionTypeEnum sessionType, String kind, String content) {
        MessageImpl message = new MessageImpl(sessionId, sessionType, kind, content);
        message.fromAccount = NimStandIn.get().getAccount();
        return message;
    }

    public String getUuid() {
        return uuid;
    }

    /** KIND_TEXT, KIND_TIP, KIND_FILE or KIND_CUSTOM. */
    public String getKind() {
        return kind;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    @Override
    public String getFromAccount() {
        return fromAccount;
    }

    void setFromAccount(String fromAccount) {
        this.fromAccount = fromAccount;
    }

    @Override
    public String getFromNick() {
        return fromNick;
    }

    void setFromNick(String fromNick) {
        this.fromNick = fromNick;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public MsgAttachment getAttachment() {
        return attachment;
    }

    public void setAttachment(MsgAttachment attachment) {
        this.attachment = attachment;
    }

    @Override
    public CustomMessageConfig getConfig() {
        return config;
    }

    @Override
    public void setConfig(CustomMessageConfig config) {
        this.config = config;
    }

    boolean countsAsUnread() {
        return config == null || config.enableUnreadCount;
    }

    @Override
    public String toString() {
        return "IMMessage{" + sessionType + ":" + sessionId + " from " + fromAccount + ": " + content + "}";
    }

    /** Attachment of a file message: the local path, shown name and size. */
    public static class FileAttachment implements MsgAttachment {
        private final String path;
        private final String displayName;
        private final long size;

        public FileAttachment(String path, String displayName, long size) {
            this.path = path;
            this.displayName = displayName;
            this.size = size;
        }

        public String getPath() {
            return path;
        }

        public String getDisplayName() {
            return displayName;
        }

        @Override
        public String toJson(boolean send) {
            return "{\"path\":" + JSONObject.quote(path) + ",\"name\":" + JSONObject.quote(displayName)
                    + ",\"size\":" + size + "}";
        }

        @Override
        public String toString() {
            return "[文件] " + displayName;
        }
    }
}
