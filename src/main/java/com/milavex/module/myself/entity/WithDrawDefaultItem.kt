/*
 * Holds three nullable Int values and a nullable treaty string.
 */
package com.milavex.module.myself.entity

import java.io.Serializable

class WithDrawDefaultItem : Serializable {

    var all: Int? = null
    var already: Int? = null
    var can: Int? = null
    var treaty: String? = null
}
