/*
 * Serializable holder for one nullable amount, stored as an Int.
 */
package com.milavex.module.myself.entity

import java.io.Serializable

class MoneyAccountItem: Serializable{
    var amount: Int?= null
}
