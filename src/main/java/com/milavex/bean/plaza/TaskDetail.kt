/*
 * Holds one task's detail record: company fields, price, counters, Int flags and its Step list.
 */
package com.milavex.bean.plaza

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class TaskDetail(
    val company_name: String,
    val company_pic: String,
    val company_register_time: String,
    val id: Int,
    val info: String,
    val is_interview: Int,
    val is_meet: Int,
    val is_step: Int,
    val order_count: Int,
    val phone: String,
    val pic: String,
    val price: String,
    val sale_count: Int,
    val step: List<Step>,
    val store_count: Int,
    val task_count: Int,
    val title: String,
    val type: Int,
    val user_id: Int,
    val is_store:Int
):Parcelable
