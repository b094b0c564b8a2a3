package com.uber.baselibrary.expansion

/**
 * Singleton for the "no value" case; Nothing lets it fit any BooleanExt<T>.
 */
object OtherWise : BooleanExt<Nothing>()
