// Stand-in for Anko's logging (org.jetbrains.anko), written from this app's callers (not the real library).
package org.jetbrains.anko

import android.util.Log

interface AnkoLogger {
    val loggerTag: String
        get() = tagOf(javaClass)
}

fun AnkoLogger(tag: String): AnkoLogger = object : AnkoLogger {
    override val loggerTag: String = tag
}

/**
 * Anko checks Log.isLoggable first; this stub always runs the lambda and logs.
 */
fun AnkoLogger.info(message: () -> Any?) {
    Log.i(loggerTag, message()?.toString() ?: "null")
}

fun AnkoLogger.warn(message: () -> Any?) {
    Log.w(loggerTag, message()?.toString() ?: "null")
}

fun AnkoLogger.error(message: () -> Any?) {
    Log.e(loggerTag, message()?.toString() ?: "null")
}

private fun tagOf(clazz: Class<*>): String {
    val name = clazz.simpleName.ifEmpty { clazz.name.substringAfterLast('.') }
    return if (name.length <= 23) name else name.substring(0, 23)
}
