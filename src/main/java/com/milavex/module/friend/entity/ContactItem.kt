/*
 * Holds one contact's identity, profile text, money amounts and Int? flags such as is_friend and
 * is_top. Every field is nullable except cell_type, and the class prints itself as JSON.
 */
package com.milavex.module.friend.entity

import com.google.gson.Gson
import java.io.Serializable

class ContactItem : Serializable {
    var accid: String? = null
    var add_money: Int? = null
    /**
     * Starts at 0 rather than null, so it always has a value even when nothing sets it.
     */
    var cell_type = 0
    var comment: String? = null
    var distance: String? = null
    var host_money: Int? = null
    var host_user_id: Int? = null
    var industry_name: String? = null
    var is_comment: Int? = null
    var is_friend: Int? = null
    var is_open: Int? = null
    var is_recommend: Int? = null
    var is_secret: Int? = null
    var is_top: Int? = null
    var nature: String? = null
    var phone: String? = null
    var profession_id: Int? = null
    var profession_name: String? = null
    var relation: String? = null
    var user_id: Int? = null
    var user_name: String? = null
    var user_pic: String? = null

    // Java-style call forms of the properties, e.g. item.set_friend(1).
    @JvmName("setFriendCall") fun set_friend(value: Int?) { is_friend = value }
    @JvmName("setTopCall") fun set_top(value: Int?) { is_top = value }

    /**
     * Builds a new Gson on each call. By Gson's default, null fields are left out of the output.
     */
    override fun toString(): String {
        val gson = Gson()
        return gson.toJson(this)
    }
}
