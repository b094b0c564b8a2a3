/*
 * Holds one plaza list entry as an immutable value, with nothing computed or checked beyond what
 * the constructor stores.
 */
package com.milavex.bean.plaza

/**
 * Every property is a non-null val, so callers must supply all of them. The is_ flags are plain
 * Int, coordinates are String, and wechat_band is Any, so callers must convert or cast before use.
 */
data class UberListItem(
    val accid: String,
    val amount: Int,
    val be_good_at: List<String>,
    val certificate: String,
    val contact: String,
    val created_at: String,
    val describe: String,
    val id: Int,
    val images: String,
    val imtoken: String,
    val industry_id: Int,
    val info: String,
    val is_auth: Int,
    val is_invite: Int,
    val is_person: Int,
    val is_show_contact: Int,
    val is_spread: Int,
    val latitude: String,
    val login_ip: String,
    val longitude: String,
    val meet_price: Int,
    val mobile_phone: String,
    val name: String,
    val nickname: String,
    val number: String,
    val office_address: String,
    val phone: Long,
    val pic: String,
    val pid: Int,
    val profession_id: Int,
    val profession_name: String,
    val rate: Int,
    val real_name: String,
    val sex: Int,
    val token: String,
    val type: Int,
    val updated_at: String,
    val url: String,
    val wechat_band: Any
)
