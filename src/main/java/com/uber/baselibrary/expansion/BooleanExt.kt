/*
 * Sealed base of the result that yes and no return and otherWise unwraps.
 */
package com.uber.baselibrary.expansion

sealed class BooleanExt<out T>
