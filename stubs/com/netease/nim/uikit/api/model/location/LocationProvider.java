/* Stand-in for the NetEase NIM UIKit, written from this app's callers (not the real library). */
package com.netease.nim.uikit.api.model.location;

import android.content.Context;

/** Supplied by the app (NimUIKit.setLocationProvider) to pick a location and to show one on a map. */
public interface LocationProvider {
    void requestLocation(Context context, Callback callback);

    void openMap(Context context, double longitude, double latitude, String address);

    interface Callback {
        void onSuccess(double latitude, double longitude, String address);
    }
}
