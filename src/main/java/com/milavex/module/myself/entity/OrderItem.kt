/*
 * Summary row for one order; OrderReturn.data holds a list of these.
 */
package com.milavex.module.myself.entity

import java.io.Serializable

class OrderItem: Serializable{
    var id: Int?= null
    var title: String?= null
    var price: Int?= null
    var add_time: String?= null
}
