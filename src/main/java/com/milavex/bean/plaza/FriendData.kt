/*
 * Serializable picture-and-name pair whose two fields can be reassigned after construction.
 */
package com.milavex.bean.plaza

import java.io.Serializable

class FriendData(var pic: String, var name: String) : Serializable
