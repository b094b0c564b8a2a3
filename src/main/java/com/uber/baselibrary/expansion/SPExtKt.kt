/*
 * Private MMKV helpers that store a list as a single JSON string under one key and read it back
 * with Gson into a new mutable list.
 */
@file:JvmName("SPExtKt")

package com.uber.baselibrary.expansion

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lxj.androidktx.core.toJson
import com.tencent.mmkv.MMKV

private inline fun <reified T> MMKV.putArray(key: String, data: List<T>) {
    putString(key, data.toJson())
}

@Suppress("UNCHECKED_CAST")
private inline fun <reified T> MMKV.getArray(key: String): MutableList<T> {
    // A missing key yields the "" default, which the takeIf check skips, so an empty list is
    // returned.
    val jsonValue = getString(key,"")
    val newCategoryTypes = mutableListOf<T>()
    jsonValue?.takeIf { it.isNotEmpty() }?.let {
        newCategoryTypes.addAll(
            Gson().fromJson<MutableList<T>>(
                it,
                object : TypeToken<MutableList<T>>() {}.type
            )
        )
    }
    // A fresh list is always returned, so changing it does not alter what is stored until putArray
    // is called.
    return newCategoryTypes
}
