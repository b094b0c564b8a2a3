@file:JvmName("StringExtKt")

package com.uber.baselibrary.expansion

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Shortens a "yyyy-MM-dd HH:mm:ss" time for a list, like a chat app: today gives "HH:mm",
 * yesterday "昨天 HH:mm", earlier this year "MM-dd HH:mm", other years "yyyy-MM-dd". Text that does
 * not parse is returned unchanged.
 */
fun String.formatDingDate(): String {
    val date = try {
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(this)
    } catch (e: Exception) {
        null
    } ?: return this
    val time = Calendar.getInstance().apply { this.time = date }
    val now = Calendar.getInstance()
    val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1) }
    fun Calendar.sameDay(other: Calendar) =
        get(Calendar.YEAR) == other.get(Calendar.YEAR) && get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR)
    val pattern = when {
        time.sameDay(now) -> "HH:mm"
        time.sameDay(yesterday) -> "昨天 HH:mm"
        time.get(Calendar.YEAR) == now.get(Calendar.YEAR) -> "MM-dd HH:mm"
        else -> "yyyy-MM-dd"
    }
    return SimpleDateFormat(pattern, Locale.getDefault()).format(date)
}
