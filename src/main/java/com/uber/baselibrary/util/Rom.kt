package com.uber.baselibrary.util

import android.os.Build

/**
 * 手机系统判断 from the vendor's system properties, falling back to the manufacturer name.
 */
object Rom {

    fun isEmui(): Boolean =
        !getProp("ro.build.version.emui").isNullOrEmpty() || Build.MANUFACTURER.equals("HUAWEI", true)

    fun isMiui(): Boolean =
        !getProp("ro.miui.ui.version.name").isNullOrEmpty() || Build.MANUFACTURER.equals("Xiaomi", true)

    /**
     * Reads a system property through android.os.SystemProperties; null when it cannot be read.
     */
    private fun getProp(name: String): String? = try {
        Class.forName("android.os.SystemProperties").getMethod("get", String::class.java).invoke(null, name) as String?
    } catch (e: Exception) {
        null
    }
}
