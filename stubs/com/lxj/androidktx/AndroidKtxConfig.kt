// Stand-in for AndroidKTX (com.lxj.androidktx), written from this app's callers (not the real library).
package com.lxj.androidktx

import android.content.Context

object AndroidKtxConfig {
    lateinit var context: Context

    fun init(context: Context) {
        this.context = context.applicationContext ?: context
    }

    internal fun contextOrNull(): Context? = if (::context.isInitialized) context else null
}
