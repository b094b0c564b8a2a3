/*
 * Pairs a nullable Data list with an Int total, so callers must null-check data.
 */
package com.milavex.bean.plaza

data class TaskList(
    val data: List<Data>?,
    val total: Int
)
