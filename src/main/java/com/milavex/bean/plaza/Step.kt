/*
 * Immutable task step whose Parcelable code the Parcelize plugin generates from these constructor
 * properties.
 */
package com.milavex.bean.plaza

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Step(
    val floor: Int,
    val id: Int,
    val info: String,
    val over_time: String,
    val price: String,
    val status: Int,
    val task_id: Int
):Parcelable
