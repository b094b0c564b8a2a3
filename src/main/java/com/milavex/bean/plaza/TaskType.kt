/*
 * Only id and name are required; the other four properties default to null.
 */
package com.milavex.bean.plaza

data class TaskType(
        val id: Int,
        val name: String,
        val pid: Int? = null,
        val industry_id: Int? = null,
        val create_time: String? = null,
        val pic: String? = null)
