/*
 * Serializable row of name, phone and amount; RecommendCashItem.list holds these rows.
 */
package com.milavex.module.myself.entity

import java.io.Serializable

class CashItem: Serializable {
    var name: String?= null
    var phone: String?= null
    var money: Int?= null
    var tag: String?= null   //-----排序
}
