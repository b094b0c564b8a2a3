/* Stand-in for the NetEase NIM SDK, written from this app's callers (not the real library). */
package com.netease.nimlib.sdk;

/** Receives events from the stand-in services; register and unregister with the observe* methods. */
public interface Observer<T> {
    void onEvent(T event);
}
