/*
 * Immutable record of one image url with its id, user_id and add_time.
 */
package com.milavex.bean.myself

data class UserImages(
    val add_time: String,
    val id: Int,
    val url: String,
    val user_id: Int
)
