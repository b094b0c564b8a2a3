/*
 * Holds one record's fields, all nullable, as a Parcelable value that can be passed in an Intent
 * or Bundle.
 */
package com.milavex.bean.dynamic

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * The parcel code is generated from the constructor properties.
 */
@Parcelize
data class Desc(val add_time: String?,
                val answer_id: Int?,
                val comment_count: Int?,
                val id: Int?,
                val img: String?,
                val info: String?,
                val is_answer: Int?,
                val type: Int?,
                val user_id: Int?,
                val zan_count: Int?,
                val zhuanfa_count: Int?) : Parcelable
