/*
 * Wraps a single nullable url string so it can be serialized.
 */
package com.milavex.module.friend.entity

import java.io.Serializable

class PinItem : Serializable{
    var url:String?=null
}
