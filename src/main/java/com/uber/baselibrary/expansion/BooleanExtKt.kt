@file:JvmName("BooleanExtKt")

package com.uber.baselibrary.expansion

/**
 * Runs block only when true; false yields OtherWise so a trailing otherWise supplies the value.
 */
inline infix fun <T> Boolean.yes(block: () -> T): BooleanExt<T> = when (this) {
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

// Other names used for yes and otherWise.
inline infix fun <T> Boolean.then(block: () -> T): BooleanExt<T> = yes(block)
inline fun <T> Boolean.whit(block: () -> T): BooleanExt<T> = yes(block)
inline fun <T> Boolean.whitData(block: () -> T): BooleanExt<T> = yes(block)
inline fun <T> Boolean.isTrue(block: () -> T): BooleanExt<T> = yes(block)
inline infix fun <T> BooleanExt<T>.otherwise(block: () -> T): T = otherWise(block)

/**
 * Both branches at once: runs block when true and otherwise when false, returning its value.
 */
inline fun <T> Boolean.whitData(block: () -> T, otherwise: () -> T): T = yes(block).otherWise(otherwise)
