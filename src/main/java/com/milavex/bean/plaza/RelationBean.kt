/*
 * Serializable friend total stored alongside a mutable list of FriendData entries.
 */
package com.milavex.bean.plaza

import java.io.Serializable

class RelationBean(
    var friend_total: Int,
    var friend_data: MutableList<FriendData>
) : Serializable
