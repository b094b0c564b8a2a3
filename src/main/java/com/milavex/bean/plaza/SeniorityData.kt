/*
 * Mutable, Java-serializable holder of a member's profile fields: flags and counts default to
 * zero, some text fields and counts start as null, and six later fields are never null.
 */
package com.milavex.bean.plaza

import java.io.Serializable

class SeniorityData : Serializable {

    var cell_type:Int=0
    var certificate:String?=null
    var friend_count:Int=0
    var id:Int=0
    var is_host:Int=0
    var is_iden:Int=0
    var is_open:Int=0
    var is_top:Int=0
    var number:String?=null
    var org_id:Int=0
    var profession_name:String?=null
    var rate:Int?=null
    var relation:RelationBean?=null
    var task_count:Int?=null
    var team_id:String?=null
    var tid:String?=null
    var user_id:Int=0
    var user_name:String?=null

    var industry_name:String=""
    var name:String=""
    var pic:String=""
    /**
     * Unlike the other flags, is_friend starts at 2 rather than 0.
     */
    var is_friend:Int=2
    var add_time:String=""
    var info:String=""
}
