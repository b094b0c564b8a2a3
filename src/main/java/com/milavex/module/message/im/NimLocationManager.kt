package com.milavex.module.message.im

import android.content.Context
import android.location.LocationManager

/**
 * 定位服务状态
 */
object NimLocationManager {

    /**
     * True when the GPS or the network location provider is switched on.
     */
    @JvmStatic
    fun isLocationEnable(context: Context): Boolean {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return false
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }
}
