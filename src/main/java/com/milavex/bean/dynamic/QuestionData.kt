/*
 * Holds one question record; every field is nullable, and only is_zan and zan_count are var, so
 * they can be reassigned.
 */
package com.milavex.bean.dynamic

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the Parcelable code, so instances can be put into a Bundle.
 */
@Parcelize
data class QuestionData(
    val add_time: String? = null,
    val answer_count: Int?,
    val comment_count: Int?,
    val desc: List<Desc>? = null,
    val id: Int?,
    val info: String? = null,
    var is_zan: Int?,
    val pic: String? = null,
    val profession_name: String? = null,
    val title: String?,
    val user_id: Int?,
    val name: String?,
    val user_pic: String?,
    var zan_count: Int?,
    val zhuanfa_count:Int?,
    val user_name:String? = null
) : Parcelable
