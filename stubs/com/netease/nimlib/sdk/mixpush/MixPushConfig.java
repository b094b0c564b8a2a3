/* Stand-in for the NetEase NIM SDK, written from this app's callers (not the real library). */
package com.netease.nimlib.sdk.mixpush;

/** Third-party push settings; the app builds an empty one and the stand-in has no push. */
public class MixPushConfig {
}
