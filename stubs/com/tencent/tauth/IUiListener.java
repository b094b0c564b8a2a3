// Stand-in for the QQ SDK (com.tencent.tauth), written from this app's callers (not the real library).
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
