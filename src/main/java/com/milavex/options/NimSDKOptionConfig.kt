/*
 * Builds the options the NIM SDK is started with. getSDKOptions creates an SDKOptions and attaches
 * the status-bar notification settings from loadStatusBarNotificationConfig. It then sets fixed
 * flags for read receipts, team message acks, attachment preloading and async init.
 */
package com.milavex.options

import android.graphics.Color

import com.lxj.androidktx.AndroidKtxConfig
import com.netease.nimlib.sdk.SDKOptions
import com.netease.nimlib.sdk.StatusBarNotificationConfig
import com.netease.nimlib.sdk.mixpush.MixPushConfig
import com.uber.baselibrary.util.getAndroidScreenProperty
import com.milavex.R
import com.milavex.module.message.EmptyActivity

class NimSDKOptionConfig {
    companion object {
        fun getSDKOptions(): SDKOptions {
            var options = SDKOptions()
            options.statusBarNotificationConfig = this.loadStatusBarNotificationConfig()

            options.preloadAttach = true

            // The first value from getAndroidScreenProperty is scaled and truncated, so 1080 gives
            // 556.875, stored as 556.
            options.thumbnailSize = (0.515625 * getAndroidScreenProperty(AndroidKtxConfig.context)[0]).toInt()
            options.sessionReadAck = true
            options.animatedImageThumbnailEnabled = true
            options.asyncInitSDK = true
            options.reducedIM = false
            options.checkManifestConfig = false
            options.enableTeamMsgAck = true
            options.sessionReadAck = true
            return options
        }

        /**
         * Declared nullable, but it always returns a filled config.
         */
        private fun loadStatusBarNotificationConfig(): StatusBarNotificationConfig? {
            val config = StatusBarNotificationConfig()
            // 点击通知需要跳转到的界面
            config.notificationEntrance = EmptyActivity::class.java
            config.notificationSmallIconId = R.mipmap.ic_launcher
            config.notificationColor = Color.parseColor("#5785f3")
            config.notificationFolded = true
            // The LED blinks green, 1000 ms on and 1500 ms off.
            config.ledARGB = Color.GREEN
            config.ledOnMs = 1000
            config.ledOffMs = 1500
            config.showBadge = true
            return config
        }

        // 配置第三方推送
        private fun buildMixPushConfig(): MixPushConfig? {
            val config = MixPushConfig()
            return config
        }
    }
}
