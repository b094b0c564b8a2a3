/* Stand-in for the NetEase NIM SDK, written from this app's callers (not the real library). */
package com.netease.nimlib.sdk;

/** Result of an asynchronous request: exactly one of the three methods is called. */
public interface RequestCallback<T> {
    void onSuccess(T param);

    void onFailed(int code);

    void onException(Throwable exception);
}
