// Stand-in for AndroidKTX (com.lxj.androidktx), written from this app's callers (not the real library).
package com.lxj.androidktx.core

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private val mainHandler: Handler
    get() = Handler(Looper.getMainLooper())

@Suppress("unused")
fun Any.post(action: () -> Unit) {
    mainHandler.post(action)
}

@Suppress("unused")
fun Any.postDelay(delay: Long, action: () -> Unit) {
    mainHandler.postDelayed(action, delay)
}

fun Long.toDateString(formatStr: String = "yyyy-MM-dd HH:mm:ss"): String =
    SimpleDateFormat(formatStr, Locale.getDefault()).format(Date(this))

fun Any?.toJson(): String = Gson().toJson(this)

fun Context.toast(msg: CharSequence?) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    } else {
        mainHandler.post { Toast.makeText(this, msg, Toast.LENGTH_SHORT).show() }
    }
}
