package com.milavex.bean.plaza

/**
 * 内容详情
 */
data class DetailService(
    val company_name: String,
    val company_pic: String,
    val company_register_time: String?,
    val id: Int,
    val pic: String,
    val price: String?,
    val sale_count: Int,
    val store_count: Int,
    val task_count: Int,
    val title: String,
    val type: Int,
    val user_id: Int
) : ProductDetailBean(1)// item类型为第一种
