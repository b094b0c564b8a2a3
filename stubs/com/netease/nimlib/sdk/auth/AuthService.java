/* Stand-in for the NetEase NIM SDK, written from this app's callers (not the real library). */
package com.netease.nimlib.sdk.auth;

public interface AuthService {
    /** Ends the session: the current account is cleared and observers see StatusCode.UNLOGIN. */
    void logout();
}
