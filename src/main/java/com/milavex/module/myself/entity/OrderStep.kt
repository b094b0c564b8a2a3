/*
 * Serializable record of one order step; OrderDetailItem uses this type for both its order_step
 * entries and its floor field.
 */
package com.milavex.module.myself.entity

import java.io.Serializable

class OrderStep : Serializable {
    var id              : Int?= null
    var order_id        : Int?= null
    var info            : String?= null
    var task_id         : Int?= null
    var step_type       : Int?= null
    /**
     * index and floor are separate Ints here, while ProcedureItem also has a floor that defaults
     * to 1.
     */
    var index           : Int?= null
    var floor           : Int?= null
    var pay_status      : Int?= null  // ---------1未支付  2已支付
    var is_check        : Int?= null
    var status          : Int?= null
    var price           : Int?= null
    var payment         : Int?= null
    var step_order_no   : String?= null
    /**
     * All three times stay strings, and nothing in this class parses them.
     */
    var over_time       : String?=null
    var pay_time        : String?=null
    var check_time      : String?=null
}
