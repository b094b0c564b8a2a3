/*
 * Property delegate that reads an activity's intent extra or a fragment's argument by name and
 * caches it. Assigning only replaces the cached value and writes nothing back to the intent or
 * arguments.
 */
package com.uber.baselibrary.expansion

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import kotlin.reflect.KProperty

class ExtrasDelegate<T>(private val extraName: String, private val defaultValue: T) {
    /**
     * Null means not yet found, so every get repeats the lookup until a non-null value is cached.
     */
    private var extra: T? = null

    operator fun getValue(thisRef: AppCompatActivity, property: KProperty<*>): T {
        extra = getExtra(extra, extraName, thisRef)
        // The default is returned, not stored, so a later get can still pick up the extra.
        return extra ?: defaultValue
    }

    operator fun setValue(thisRef: AppCompatActivity, property: KProperty<*>, value: T) {
        extra = value
    }

    operator fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        extra = getExtra(extra, extraName, thisRef)
        return extra ?: defaultValue
    }

    operator fun setValue(thisRef: Fragment, property: KProperty<*>, value: T) {
        extra = value
    }

}
