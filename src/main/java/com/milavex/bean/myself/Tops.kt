package com.milavex.bean.myself

/**
 * Both flags are non-nullable Int, so they hold a value even when absent from the source data.
 */
data class Tops(
    val is_top: Int,
    val is_open: Int
) {
    // Java-style call forms of the properties, e.g. tops.is_top().
    @JvmName("isTopCall") fun is_top() = is_top
    @JvmName("isOpenCall") fun is_open() = is_open
}
