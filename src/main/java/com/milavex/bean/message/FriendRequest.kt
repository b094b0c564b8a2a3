package com.milavex.bean.message

/**
 * Every field has a default, so a request can also be built from an address-book entry (mobile,
 * user_type); form_type defaults to 0 and the others to null.
 */
data class FriendRequest(
    val id: Int? = null,
    val accid: String? = null,
    val form_type: Int = 0,
    val is_agree: Int? = null,
    val is_top: Int? = null,
    val profession_name: String? = null,
    val team_user_name: String? = null,
    val user_id: Int? = null,
    val user_name: String? = null,
    val is_ignore: Int? = null,
    val money: Int? = null,
    val user_pic: String? = null,
    val liuyan: String? = null,
    val xiangqing: String? = null,
    val mobile: String? = null,
    val user_type: Int? = null
)
