/*
 * Serializable order header holding numbers, times, pay type and contact details, all nullable and
 * null by default.
 */
package com.milavex.module.myself.entity

import java.io.Serializable

class OrderInfo: Serializable{
    var user_id              : Int?=null //-----任务发布的用户id
    var task_type            : String?=null
    var order_number         : String?=null
    /**
     * Times and pay type are kept as strings, and nothing here parses them.
     */
    var order_add_time       : String?=null
    var pay_type             : String?=null
    var user_contact         : String?=null  // ----联系方式
    var user_name            : String?=null  // -----联系人
}
