/*
 * Pairs a list of PocketItem entries with a nullable total count.
 */
package com.milavex.module.myself.entity

import java.io.Serializable

class PocketListReturn : Serializable{
    var total: Int?= null
    var data : List<PocketItem>?= null
}
