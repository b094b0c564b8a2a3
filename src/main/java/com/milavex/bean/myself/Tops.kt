package com.milavex.bean.myself

/**
 * Both flags are non-nullable Int, so they hold a value even when absent from the source data.
 */
data class Tops(
    val is_top: Int,
    val is_open: Int
)
