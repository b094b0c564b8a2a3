/*
 * Groups contacts under a sort letter and a numeric sort id, and prints itself as JSON.
 */
package com.milavex.module.friend.entity

import com.google.gson.Gson
import java.io.Serializable

class ContactListItemWithLetter : Serializable {
    var list: MutableList<ContactItem>? = null
    var sortId: Int? = null
    var sortLetter: String? = null

    /**
     * Gson reads nested contacts' fields directly, not through their toString.
     */
    override fun toString(): String {
        val gson = Gson()
        return gson.toJson(this)
    }
}
