/*
 * Carries one record of twelve nullable fields between Android components; the Parcelize plugin
 * generates its Parcelable write and read code, and the data class adds equals and copy.
 */
package com.milavex.bean.myself

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class PinHistory(
    var id: Int?,
    var user_id: Int?,
    var sum: Int?,
    var package_num: Int?,
    var unit_price: Int?,
    var start_time: String?,
    var end_time: String?,
    var surplus_num: Int?,
    var name: String?,
    var pic: String?,
    var status: String?,
    var url: String?
) : Parcelable
