/*
 * Pairs a name with its list of FriendData entries.
 */
package com.milavex.bean

import com.milavex.bean.plaza.FriendData

data class FriendBean(val name: String, val friend_data: List<FriendData>)
