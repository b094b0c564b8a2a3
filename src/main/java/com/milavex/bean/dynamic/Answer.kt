/*
 * Holds one nullable QuestionData; the @Parcelize annotation generates its Parcelable
 * implementation.
 */
package com.milavex.bean.dynamic

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize

data class Answer(
    var data: QuestionData?
) : Parcelable
