package com.milavex.bean.plaza

import com.milavex.module.friend.entity.ContactItem
import java.io.Serializable

/**
 * 组织信息
 */
class OrgInfo : Serializable {
    /**
     * Serializable so it can be passed whole between screens; list element types must also
     * serialize.
     */
    var add_time: String? = null//申创时间
    var id: Int? = null
    var info: String? = null//信息
    var name: String? = null//组织名
    var numbers: List<ContactItem>? = null//联系方式
    var pic: String? = null//头像
    /**
     * Only 1 means public; unset defaults to 2, so organisations start private.
     */
    var is_open: Int = 2//是否公开  1公开 2 不公开
    var team: List<SeniorityData>? = null//团队
    var user_id: Int? = null
}
