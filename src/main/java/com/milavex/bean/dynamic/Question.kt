/*
 * Parcelize-generated parcelable pair of nullable QuestionData list and total.
 */
package com.milavex.bean.dynamic

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Question(
    val data: List<QuestionData>?,
    val total: Int?
):Parcelable
