/* Stand-in for the NetEase NIM SDK, written from this app's callers (not the real library). */
package com.netease.nimlib.sdk.msg.attachment;

/** Turns an attachment JSON string back into a MsgAttachment. */
public interface MsgAttachmentParser {
    MsgAttachment parse(String attach);
}
