/*
 * Serializable wrapper for one nullable Int flag, null until it is set.
 */
package com.milavex.module.myself.entity

import java.io.Serializable

class DakaItem: Serializable{
    var is_strange_show: Int?= null
}
