/* Stand-in for the NetEase NIM SDK, written from this app's callers (not the real library). */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

/** register true adds the observer, false removes it. */
public interface MsgServiceObserve {
    /** Every message sent in the process. */
    void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register);

    /** Recent contacts that changed (new message, unread cleared, tag saved). */
    void observeRecentContact(Observer<List<RecentContact>> observer, boolean register);

    void observeRecentContactDeleted(Observer<RecentContact> observer, boolean register);
}
