/*
 * Wraps a single nullable integer amount so it can be serialized.
 */
package com.milavex.module.friend.entity

import java.io.Serializable

class Remain:Serializable{
    var amount:Int?=null

}
