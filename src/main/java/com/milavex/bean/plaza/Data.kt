package com.milavex.bean.plaza

/**
 * 任务实体类
 */
data class Data(
    val id: Int,
    val info: String,
    val is_interview: Int,  //面议 0否 1是
    val is_meet: Int,       //面交 0否 1是
    val is_step: Int,       //分步 0否 1是
    val order_count: Int,
    val phone: String,
    val pic: String,
    val price: Int,
    val title: String,
    val type: Int,
    val user_id: Int,
    val user_name: String
)
