/*
 * Picks a place for the NIM location provider and for a new post: the field is filled from the
 * platform's last known location when one is at hand, and the user may type or correct it. The
 * confirm button hands latitude, longitude and the address text to the caller's callback.
 */
package com.milavex.module.message.im

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.netease.nim.uikit.api.model.location.LocationProvider
import com.uber.baselibrary.common.BaseActivity
import com.uber.baselibrary.expansion.textStr
import com.milavex.R

class IMLocationActivity : BaseActivity() {

    companion object {
        /**
         * A callback can't travel in an Intent, so the one for the screen being opened is kept
         * here until that screen answers.
         */
        private var callback: LocationProvider.Callback? = null

        fun start(context: Context, callback: LocationProvider.Callback) {
            this.callback = callback
            context.startActivity(Intent(context, IMLocationActivity::class.java))
        }
    }

    private var latitude = 0.0
    private var longitude = 0.0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_im_location)
        initToolbar(true, "所在位置")
        lastKnownLocation()?.let {
            latitude = it.latitude
            longitude = it.longitude
            findViewById<EditText>(R.id.locationAddress).setText(addressOf(it))
        }
        findViewById<TextView>(R.id.locationConfirm).setOnClickListener {
            val address = findViewById<EditText>(R.id.locationAddress).textStr
            if (address.isEmpty()) {
                showError(null, "请填写所在位置")
            } else {
                callback?.onSuccess(latitude, longitude, address)
                callback = null
                finish()
            }
        }
    }

    override fun onDestroy() {
        if (isFinishing) {
            callback = null
        }
        super.onDestroy()
    }

    /**
     * The newest fix any enabled provider holds; null without the location permission or a fix.
     */
    @SuppressLint("MissingPermission")
    private fun lastKnownLocation(): Location? {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null
        }
        val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
    }

    /**
     * The geocoder's address line for the fix, or its coordinates when the geocoder has none.
     */
    private fun addressOf(location: Location): String {
        val line = try {
            Geocoder(this).getFromLocation(location.latitude, location.longitude, 1)?.firstOrNull()?.getAddressLine(0)
        } catch (e: Exception) {
            null
        }
        return line ?: "${location.latitude},${location.longitude}"
    }
}
