/* Stand-in for the NetEase NIM UIKit, written from this app's callers (not the real library). */
package com.netease.nim.uikit.api.model;

public interface SimpleCallback<T> {
    void onResult(boolean success, T result, int code);
}
