/*
 * Handles the NIM UI kit's requests to pick a location and to show one on a map. If location
 * services are off, it asks the user to open the system settings instead of picking.
 */
package com.milavex.module.message.im

import android.content.Context
import android.content.Intent
import android.provider.Settings

import com.netease.nim.uikit.common.util.log.LogUtil
import com.netease.nim.uikit.api.model.location.LocationProvider

import org.jetbrains.anko.alert

/**
 * 地址提供器
 */
class NimDemoLocationProvider : LocationProvider {

    override fun requestLocation(context: Context, callback: LocationProvider.Callback) {
        // When location is off, the callback is never called. The user must enable location and
        // then request again.
        if (!NimLocationManager.isLocationEnable(context)) {
            context.alert {
                message = "位置服务未开启"
                positiveButton(android.R.string.yes) {
                    it.dismiss()
                    val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    try {
                        // Some devices may have no activity for this settings action. The failure
                        // is logged, not thrown.
                        context.startActivity(intent)
                    } catch (e: Exception) {
                        LogUtil.e("LOC", "start ACTION_LOCATION_SOURCE_SETTINGS error")
                    }
                }
                negativeButton(android.R.string.no) {
                    it.dismiss()
                }
            }.show()

        } else {
            IMLocationActivity.start(context, callback)
        }
    }

    override fun openMap(context: Context, longitude: Double, latitude: Double, address: String) {
        // The map activity takes latitude before longitude, the opposite of this method's order.
        LocationMessageActivity.start(context, latitude, longitude, address)
    }

}
