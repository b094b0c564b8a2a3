package com.milavex.bean

/**
 * @Description:联系人列表数据
 */
data class RelationShipBean(val pic: String,// 头像
                            val friend_data: List<FriendBean>
)
