/*
 * Holds one user record as fixed values, with no logic of its own; being a data class, it gets
 * value-based equals, hashCode, toString and copy.
 */
package com.milavex.bean.dynamic

/**
 * Every property is non-nullable, so each must be supplied at construction; phone is a Long, while
 * amount and number are Strings.
 */
data class PraiseInfoData(
    val accid: String,
    val amount: String,
    val contact: String,
    val created_at: String,
    val id: Int,
    val imtoken: String,
    val industry_id: Int,
    val info: String,
    val is_person: Int,
    val is_show_contact: Int,
    val login_ip: String,
    val name: String,
    val nickname: String,
    val number: String,
    val office_address: String,
    val phone: Long,
    val pic: String,
    val pid: Int,
    val profession_id: Int,
    val rate: Int,
    val real_name: String,
    val sex: Int,
    val token: String,
    val type: Int,
    val updated_at: String,
    val url: String
)
