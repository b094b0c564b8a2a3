/*
 * Pairs a nullable total with a nullable list of ShopItem records.
 */
package com.milavex.module.myself.entity

import java.io.Serializable

class ShopReturn : Serializable {
    var total: Int? = null
    var data: List<ShopItem>? = null
}
