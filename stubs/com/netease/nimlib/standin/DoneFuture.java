/* Stand-in for the NetEase NIM SDK, written from this app's callers (not the real library). */
package com.netease.nimlib.standin;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.RequestCallback;

/** A request that already finished: the outcome goes to the callback on the main thread. */
public final class DoneFuture<T> implements InvocationFuture<T> {
    private final boolean success;
    private final T value;
    private final int code;

    private DoneFuture(boolean success, T value, int code) {
        this.success = success;
        this.value = value;
        this.code = code;
    }

    public static <T> DoneFuture<T> success(T value) {
        return new DoneFuture<>(true, value, 200);
    }

    public static <T> DoneFuture<T> failed(int code) {
        return new DoneFuture<>(false, null, code);
    }

    @Override
    public void setCallback(final RequestCallback<T> callback) {
        if (callback == null) {
            return;
        }
        NimStandIn.onMain(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess(value);
                } else {
                    callback.onFailed(code);
                }
            }
        });
    }
}
