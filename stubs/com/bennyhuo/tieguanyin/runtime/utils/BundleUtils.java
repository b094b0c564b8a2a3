// Stand-in for Tieguanyin's runtime (com.bennyhuo.tieguanyin), written from this app's callers (not the real library).
package com.bennyhuo.tieguanyin.runtime.utils;

import android.os.Bundle;

public final class BundleUtils {
    private BundleUtils() {
    }

    @SuppressWarnings({"unchecked", "deprecation"})
    public static <T> T get(Bundle bundle, String key) {
        return bundle == null ? null : (T) bundle.get(key);
    }

    @SuppressWarnings({"unchecked", "deprecation"})
    public static <T> T get(Bundle bundle, String key, T defaultValue) {
        Object value = bundle == null ? null : bundle.get(key);
        return value == null ? defaultValue : (T) value;
    }
}
