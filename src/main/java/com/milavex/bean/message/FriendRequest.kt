package com.milavex.bean.message

/**
 * Only form_type and user_name lack defaults, so both must be passed on construction; user_name
 * may still be null. Every other field defaults to null when absent.
 */
data class FriendRequest(
    val id: Int? = null,
    val accid: String? = null,
    val form_type: Int,
    val is_agree: Int? = null,
    val is_top: Int? = null,
    val profession_name: String? = null,
    val team_user_name: String? = null,
    val user_id: Int? = null,
    val user_name: String?,
    val is_ignore: Int? = null,
    val money: Int? = null,
    val user_pic: String? = null,
    val liuyan: String? = null,
    val xiangqing: String? = null
)
