/* Stand-in for the NetEase NIM SDK, written from this app's callers (not the real library). */
package com.netease.nimlib.sdk.lucene;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.search.model.MsgIndexRecord;

import java.util.List;

public interface LuceneService {
    /** Messages of the logged-in account whose content contains query (ignoring case), newest first. */
    InvocationFuture<List<MsgIndexRecord>> searchAllSession(String query, int limit);
}
