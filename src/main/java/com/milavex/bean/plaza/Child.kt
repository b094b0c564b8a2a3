package com.milavex.bean.plaza

/**
 * 行业列表实体类
 */
data class Child(
    val child: List<Child>? = null,
    val create_time: String,
    var id: Int,
    val industry_id: Int,
    val name: String,
    val pic: String,
    val pid: Int
)
