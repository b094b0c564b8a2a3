package com.milavex.bean.plaza

/**
 * 任务列表实体类
 */
data class ChildTask(
    val id: Int,
    val name: String,
    val pid: Int
)
