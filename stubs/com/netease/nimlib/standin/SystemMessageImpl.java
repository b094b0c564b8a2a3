/* Stand-in for the NetEase NIM SDK, written from this app's callers (not the real library). */
package com.netease.nimlib.standin;

import com.netease.nimlib.sdk.msg.constant.SystemMessageStatus;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;
import com.netease.nimlib.sdk.msg.model.SystemMessage;

public class SystemMessageImpl implements SystemMessage {
    private final long messageId;
    private final SystemMessageType type;
    private final String fromAccount;
    private final String targetId;
    private final long time;
    private final Object attachObject;
    private SystemMessageStatus status = SystemMessageStatus.init;

    SystemMessageImpl(long messageId, SystemMessageType type, String fromAccount, String targetId, long time,
                      Object attachObject) {
        this.messageId = messageId;
        this.type = type;
        this.fromAccount = fromAccount;
        this.targetId = targetId;
        this.time = time;
        this.attachObject = attachObject;
    }

    @Override
    public long getMessageId() {
        return messageId;
    }

    public SystemMessageType getType() {
        return type;
    }

    @Override
    public String getFromAccount() {
        return fromAccount;
    }

    @Override
    public String getTargetId() {
        return targetId;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public SystemMessageStatus getStatus() {
        return status;
    }

    @Override
    public void setStatus(SystemMessageStatus status) {
        this.status = status;
    }

    @Override
    public Object getAttachObject() {
        return attachObject;
    }
}
