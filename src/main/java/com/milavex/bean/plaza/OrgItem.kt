/*
 * Serializable organisation message record whose fields are all nullable and start as null.
 */
package com.milavex.bean.plaza

import java.io.Serializable

/**
 * 组织消息
 */
class OrgItem:Serializable {
    var add_time: String? = null//申创时间
    var id: Int? = null
    var invite_user_id: Int? = null
    var invite_user_pic: String? =null
    var info: String? = null//信息
    var org_id: Int?= null
    var user_name:String?= null
    var user_id:Int?= null
    /**
     * Unlike the other ids here, this one is held as a string.
     */
    var tid:String?= null
    var is_agree:Int? = null //1还没有同意，2同意，3拒绝
}
