/*
 * Serializable holder for one nullable count, null until it is assigned.
 */
package com.milavex.module.myself.entity

import java.io.Serializable

class BoardCountItem: Serializable{
    var count: Int?= null
}
