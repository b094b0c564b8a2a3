/*
 * Groups list entries under a sort letter, without the sort id that contacts carry.
 */
package com.milavex.module.friend.entity

import java.io.Serializable

class GroupListItemWithLetter : Serializable {
    var list: MutableList<GroupListItem>? = null
    var sortLetter: String? = null
}
