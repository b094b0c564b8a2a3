/*
 * Serializable entry of name, money, picture string and count, held in RecommendCashItem.roll.
 */
package com.milavex.module.myself.entity

import java.io.Serializable

class RollItem: Serializable {
    var name: String?= null
    var money: Int?= null
    var pic: String?= null
    var count: Int?= null
}
