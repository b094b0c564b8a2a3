/* Stand-in for the NetEase NIM SDK, written from this app's callers (not the real library). */
package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

/** Payload of a non-text message. */
public interface MsgAttachment extends Serializable {
    /** The attachment as JSON; send tells whether it is being serialized for sending. */
    String toJson(boolean send);
}
