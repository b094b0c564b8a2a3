/*
 * Holds a set of nullable user and group fields as an immutable data class, with generated equals,
 * hashCode, toString and copy.
 */
package com.milavex.bean.message

/**
 * Only form_type, real_name and profession_name lack defaults, so each construction must pass
 * them, though the latter two may be null.
 */
data class TeamGroup(
    val user_id: Int? = null,
    val professions: String? = null,
    val accid: String? = null,
    val pic: String? = null,
    val sex: Int? = null,
    val form_type: Int,
    val nickname: String? = null,
    val real_name: String?,
    val profession_name: String?,
    val industry_name: String? = null,
    val number: String? = null,
    val name: String? = null,
    val teamnickname: String? = null,
    val is_host: Int? = null
)
