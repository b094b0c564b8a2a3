package com.uber.baselibrary.expansion

/**
 * The branch that ran and its value; a trailing otherWise returns data without running its block.
 */
class WhitData<out T>(val data: T) : BooleanExt<T>()
