package com.milavex.bean.dynamic

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the Parcelable code from these constructor properties, so adding, removing
 * or retyping one changes the parcel layout. is_zan and zan_count are var so a like can be toggled
 * in place.
 */
@Parcelize
data class DynamicList(
    val add_time: String? = null,
    val answer_id: Int? = null,
    val answer_pic: String? = null,
    val answer_title: String? = null,
    val comment_count: Int?,
    val forum_id: Int?,
    val forum_info: String?,
    val img: String? = null,
    val is_answer: Int?,
    var is_zan: Int,
    val pic: String,
    val profession_name: String? = null,
    val rate: Int? = null,
    val team: List<Team>? = null,
    val user_id: Int?,
    var zan_count: Int?,
    val name: String?,
    val user_name: String?,
    val address: String?,
    val zhuanfa_count: Int? = null,
    val answer: Answer? = null,
    val user_pic: String? = null
) : Parcelable {
    /**
     * True for an entry that shows its answer card (is_answer 1 with a non-zero answer_id); such
     * entries bind no images.
     */
    val showsAnswer: Boolean get() = is_answer == 1 && answer_id != null && answer_id != 0
}
