/*
 * Pairs a list of OrderItem rows with a total count, both nullable.
 */
package com.milavex.module.myself.entity

import java.io.Serializable

class OrderReturn: Serializable{
    var data:List<OrderItem>?= null
    var total: Int?= null
}
