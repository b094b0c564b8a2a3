// Stand-in for AndroidKTX (com.lxj.androidktx), written from this app's callers (not the real library).
package com.lxj.androidktx.core

import com.lxj.androidktx.KVStore

private val store by lazy { KVStore() }

@Suppress("unused")
fun Any.mmkv(): KVStore = store
