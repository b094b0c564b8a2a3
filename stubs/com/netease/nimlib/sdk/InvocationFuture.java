/* Stand-in for the NetEase NIM SDK, written from this app's callers (not the real library). */
package com.netease.nimlib.sdk;

/** Handle to a request. The stand-in performs the request at call time; the outcome is delivered once a callback is set. */
public interface InvocationFuture<T> {
    void setCallback(RequestCallback<T> callback);
}
