/*
 * Pairs a total count with a nullable User list, sent as Parcelable or Serializable.
 */
package com.milavex.bean.myself

import android.os.Parcelable
import java.io.Serializable
import kotlinx.android.parcel.Parcelize

@Parcelize
class Praise(
    var total: Int,
    var data: List<User>?
) : Parcelable, Serializable
