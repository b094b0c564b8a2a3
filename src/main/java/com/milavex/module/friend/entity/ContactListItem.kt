/*
 * Pairs a title with the nullable list of contacts filed under it.
 */
package com.milavex.module.friend.entity

import java.io.Serializable

class ContactListItem : Serializable {
    var title: String? = null
    var users: List<ContactItem>? = null
}
