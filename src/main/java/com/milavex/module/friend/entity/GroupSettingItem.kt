/*
 * Holds one group's settings: name, picture, QR code, owner, counts, prices and Int? flags such as
 * is_protect. Unlike the other entities here, it does not implement Serializable.
 */
package com.milavex.module.friend.entity

class GroupSettingItem {
    var add_mem_price: Int? = null
    var add_time: String? = null
    var count: Int? = null
    var id: Int? = null
    var info: String? = null
    var is_allow_message: Int? = null
    var is_default: Int? = null
    var is_homepage: Int? = null
    var is_iden: Int? = null
    var is_protect: Int? = null
    var is_recommend: Int? = null
    var member_num: Int? = null
    var name: String? = null
    var nature: String? = null
    var owner_income: Int? = null
    var pic: String? = null
    /**
     * Nothing here ties this count to the is_protect flag.
     */
    var protect_count: Int? = null
    var qr_code: String? = null
    var team_acc_id: String? = null
    var user_id: Int? = null
    var user_name: String? = null
}
