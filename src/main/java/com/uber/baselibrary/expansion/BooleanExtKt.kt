@file:JvmName("BooleanExtKt")

package com.uber.baselibrary.expansion

/**
 * Runs block only when true; false yields OtherWise so a trailing otherWise supplies the value.
 */
inline fun <T> Boolean.yes(block: () -> T): BooleanExt<T> = when (this) {
        true -> WhitData(block())
        else -> OtherWise
    }

/**
 * Mirror of yes: block runs only when false.
 */
inline infix fun <T> Boolean.no(block: () -> T): BooleanExt<T> = when (this) {
        true -> OtherWise
        else -> WhitData(block())
    }
inline infix fun <T> BooleanExt<T>.otherWise(block: () -> T): T = when (this) {
        is OtherWise -> block()
        is WhitData -> this.data
    }
