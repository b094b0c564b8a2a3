/*
 * Serializable message entry whose reply field holds another BoardItem, so replies can nest to any
 * depth.
 */
package com.milavex.module.myself.entity

import java.io.Serializable

class BoardItem: Serializable{
    var id: Int?= null
    var notice_id: Int?= null
    var user_id: Int?= null
    var create_time: String?= null
    var is_admin: Int?= null
    var info: String?= null
    var reply: BoardItem?= null
}
