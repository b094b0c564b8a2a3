/*
 * Bundles three amounts, a RollItem list, a url and a CashItem list into one serializable object.
 */
package com.milavex.module.myself.entity

import java.io.Serializable

class RecommendCashItem: Serializable{
    var arrival_account : Int?= null
    var bonus_pool      : Int?= null
    var supreme_award   : Int?= null
    /**
     * roll is declared val, unlike the other fields, so Kotlin code cannot reassign it after
     * construction.
     */
    val roll            : List<RollItem>?= null
    var url             : String?= null
    var list            : List<CashItem>?= null
}
