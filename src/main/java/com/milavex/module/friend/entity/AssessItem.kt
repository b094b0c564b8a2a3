/*
 * Holds one text entry with its id and time string, every field nullable.
 */
package com.milavex.module.friend.entity

import java.io.Serializable

class AssessItem : Serializable {
    var add_time: String? = null
    var id: Int? = null
    var info: String? = null
}
