/*
 * Serializable account entry with amount, sign_amount and an Int is_positive flag.
 */
package com.milavex.module.myself.entity

import java.io.Serializable

class PocketItem : Serializable{
    var id              : Int?= null
    var user_id         : Int?= null
    var amount          : Int?= null
    var sign_amount     : Int?= null
    var is_positive     : Int?= null
    var type            : Int?= null
    /**
     * add_time is a string, and type_name is a text label beside the numeric type.
     */
    var add_time        : String?= null
    var type_name       : String?= null
}
