// Stand-in for AndroidKTX's mmkv() store (com.lxj.androidktx), written from this app's callers (not the
// real library). MMKV's native library does not load on this host, so mmkv() returns this small store
// with the MMKV calls the app makes, kept in the SharedPreferences of AndroidKtxConfig.context (in
// memory until AndroidKtxConfig.init has run).
package com.lxj.androidktx

import android.content.Context
import android.content.SharedPreferences

class KVStore internal constructor() {

    private val prefs: SharedPreferences?
        get() = AndroidKtxConfig.contextOrNull()?.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    fun putString(key: String, value: String?): KVStore {
        val p = prefs
        if (p == null) memory[key] = value
        else p.edit().apply { if (value == null) remove(key) else putString(key, value) }.commit()
        return this
    }

    fun getString(key: String, defaultValue: String?): String? {
        val p = prefs ?: return (memory[key] as String?) ?: defaultValue
        return p.getString(key, defaultValue)
    }

    fun putStringSet(key: String, value: Set<String>?): KVStore {
        val copy = value?.let { HashSet(it) }
        val p = prefs
        if (p == null) memory[key] = copy
        else p.edit().apply { if (copy == null) remove(key) else putStringSet(key, copy) }.commit()
        return this
    }

    /** Returns a mutable copy: callers change the set and write it back with putStringSet. */
    fun getStringSet(key: String, defaultValue: MutableSet<String>): MutableSet<String> {
        val p = prefs
        @Suppress("UNCHECKED_CAST")
        val stored = if (p == null) memory[key] as Set<String>? else p.getStringSet(key, null)
        return stored?.let { HashSet(it) } ?: defaultValue
    }

    /** Every put is already written; kept for the `putString(..).putString(..).apply()` chains. */
    fun apply() {}

    private companion object {
        const val FILE = "androidktx_mmkv"
        val memory = HashMap<String, Any?>()
    }
}
