package com.uber.baselibrary.util

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.WindowManager

/**
 * 状态栏设置: colour, translucency and icon colour of the status bar.
 */
object StatusBarUtil {

    /**
     * Colours the status bar; alpha 0..255 darkens it with that much black, so 0 keeps the colour.
     */
    fun setColor(activity: Activity, color: Int, alpha: Int) {
        activity.window.apply {
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = darken(color, alpha)
        }
    }

    /**
     * Dark status bar icons, for a light status bar.
     */
    fun setLightMode(activity: Activity) {
        val decor = activity.window.decorView
        decor.systemUiVisibility = decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    /**
     * Light status bar icons, for a dark status bar.
     */
    fun setDarkMode(activity: Activity) {
        val decor = activity.window.decorView
        decor.systemUiVisibility = decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
    }

    /**
     * Fully transparent status bar with the content laid out beneath it.
     */
    fun transparentStatusBar(activity: Activity) {
        activity.window.apply {
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            decorView.systemUiVisibility = decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            statusBarColor = Color.TRANSPARENT
        }
    }

    /**
     * For a screen whose top image runs under the status bar.
     */
    fun setImageTranslucent(activity: Activity) = transparentStatusBar(activity)

    /**
     * For a CoordinatorLayout screen: content under the status bar, which is black at alpha
     * (0 is fully transparent).
     */
    fun setTranslucentForCoordinatorLayout(activity: Activity, alpha: Int) {
        transparentStatusBar(activity)
        activity.window.statusBarColor = Color.argb(alpha, 0, 0, 0)
    }

    /**
     * Height of the status bar in pixels, 0 when the system does not say.
     */
    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    private fun darken(color: Int, alpha: Int): Int {
        if (alpha == 0) return color
        val a = 1 - alpha / 255f
        return Color.argb(255, (Color.red(color) * a).toInt(), (Color.green(color) * a).toInt(), (Color.blue(color) * a).toInt())
    }
}
