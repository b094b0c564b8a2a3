/*
 * Callers open this screen through start(), which packs the coordinates and address into the
 * intent under the companion's keys; onCreate reads them back with the same keys, fills two text
 * views and wires the map link. Nothing is loaded or stored beyond what the intent carries.
 */
package com.milavex.module.message.im

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import com.uber.baselibrary.common.BaseActivity
import com.milavex.R

/**
 * 查看位置消息: the address and coordinates of a location message; "在地图中查看" hands them to a map
 * app through a geo: link.
 */
class LocationMessageActivity : BaseActivity() {

    companion object {
        private const val EXTRA_LATITUDE = "latitude"
        private const val EXTRA_LONGITUDE = "longitude"
        private const val EXTRA_ADDRESS = "address"

        fun start(context: Context, latitude: Double, longitude: Double, address: String) {
            val intent = Intent(context, LocationMessageActivity::class.java)
            intent.putExtra(EXTRA_LATITUDE, latitude)
            intent.putExtra(EXTRA_LONGITUDE, longitude)
            intent.putExtra(EXTRA_ADDRESS, address)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location_message)
        initToolbar(true, "位置信息")
        // Missing extras fall back to 0.0 and an empty address, so a screen opened without start()
        // shows 0.0,0.0 instead of failing.
        val latitude = intent.getDoubleExtra(EXTRA_LATITUDE, 0.0)
        val longitude = intent.getDoubleExtra(EXTRA_LONGITUDE, 0.0)
        val address = intent.getStringExtra(EXTRA_ADDRESS) ?: ""
        findViewById<TextView>(R.id.locationAddress).text = address
        findViewById<TextView>(R.id.locationCoordinate).text = "$latitude,$longitude"
        findViewById<TextView>(R.id.locationOpenMap).setOnClickListener {
            // The address is URI-encoded because it becomes the label in parentheses after q=;
            // e.g. latitude 31.2, longitude 121.5 and address "A B" give
            // geo:31.2,121.5?q=31.2,121.5(A%20B).
            val uri = Uri.parse("geo:$latitude,$longitude?q=$latitude,$longitude(${Uri.encode(address)})")
            val map = Intent(Intent.ACTION_VIEW, uri)
            // resolveActivity gives null when no installed app handles this view intent; starting
            // it anyway would throw ActivityNotFoundException, so the user gets a message instead.
            if (map.resolveActivity(packageManager) != null) {
                startActivity(map)
            } else {
                showError(null, "没有可用的地图应用")
            }
        }
    }
}
