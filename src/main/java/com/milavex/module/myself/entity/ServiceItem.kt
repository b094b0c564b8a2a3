/*
 * Holds one service record as mutable properties that all start as null until assigned or filled
 * by deserialization.
 */
package com.milavex.module.myself.entity

import java.io.Serializable

class ServiceItem : Serializable {
    var id: Int? = null
    var user_id: Int? = null
    var pic: String? = null
    var type: Int? = null
    var title: String? = null
    var info: String? = null
    var phone: String? = null
    var is_meet: Int? = null
    /**
     * price is an Int, so it cannot hold fractional values.
     */
    var price: Int? = null
    var is_step: Int? = null
    var is_interview: Int? = null
    var add_time: String? = null
    var order_count: Int? = null
}
