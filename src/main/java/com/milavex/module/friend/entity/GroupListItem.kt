/*
 * Holds one group as it appears in a list: its ids, name, picture, creator, member count, prices,
 * income and Int? flags such as is_host. Every field is nullable, and the class carries no
 * behavior.
 */
package com.milavex.module.friend.entity

import java.io.Serializable

class GroupListItem : Serializable {
    var add_mem_price: Int? = null
    var add_time: String? = null
    var create_name: String? = null
    var create_user_id: Int? = null
    var create_user_name: String? = null
    var id: Int? = null
    var info: String? = null
    /**
     * Flags are plain Int? values, and nothing here limits which numbers they may take.
     */
    var is_default: Int? = null
    var is_host: Int? = null
    var is_recommend: Int? = null
    var is_show: Int? = null
    var member_num: Int? = null
    var name: String? = null
    var org_id: Int? = null
    var owner_income: Int? = null
    var pic: String? = null
    var team_acc_id: String? = null
    var team_id: Int? = null
    var team_info: String? = null
    var tid: String? = null
    var user_id: Int? = null

}
