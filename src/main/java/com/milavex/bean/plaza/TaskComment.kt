/*
 * Immutable comment record in which only user_id and user_name are non-null.
 */
package com.milavex.bean.plaza

data class TaskComment (

    val  can_delete: Int?,
    val  comment_id: Int?,
    val  comment_info: String?,
    val  user_id: Int,
    val  user_name: String,
    val  usr_pic: String?
)
