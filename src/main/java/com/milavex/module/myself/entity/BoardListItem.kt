/*
 * Top-level message with its own fields plus a mutable list of BoardItem replies.
 */
package com.milavex.module.myself.entity

import java.io.Serializable

class BoardListItem: Serializable{
    var count: Int?= null
    var info: String?= null
    var id: Int?= null
    var create_time: String?= null
    var reply: MutableList<BoardItem>?= null
}
