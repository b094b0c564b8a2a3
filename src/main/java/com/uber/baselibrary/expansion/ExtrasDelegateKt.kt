/*
 * Factories for ExtrasDelegate plus the lookups it calls on each get. A non-null cached value
 * wins. Otherwise the value is fetched from the intent extras or the fragment arguments and cast
 * to T.
 */
@file:JvmName("ExtrasDelegateKt")

package com.uber.baselibrary.expansion

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

fun <T> extraDelegate(extra: String, default: T) = ExtrasDelegate(extra, default)

fun extraDelegate(extra: String) = extraDelegate(extra, null)

@Suppress("UNCHECKED_CAST")
internal fun <T> getExtra(oldExtra: T?, extraName: String, thisRef: AppCompatActivity): T? {
    return when (oldExtra) {
        // The result is null if the intent, its extras or the key is missing, or if the safe cast
        // fails.
        null -> thisRef.intent?.extras?.get(extraName) as? T
        else -> oldExtra
    }
}

@Suppress("UNCHECKED_CAST")
internal fun <T> getExtra(oldExtra: T?, extraName: String, thisRef: Fragment): T? {
    return when (oldExtra) {
        // Fragment arguments are the Bundle the fragment was given, so the result is null before
        // any arguments are set.
        null -> thisRef.arguments?.get(extraName) as? T
        else -> oldExtra
    }
}
