/*
 * Holds one shop record; every property is nullable and starts null until assigned or
 * deserialized.
 */
package com.milavex.module.myself.entity

import java.io.Serializable

class ShopItem : Serializable {
    var id: Int? = null
    var type: Int? = null
    var shop_id: String? = null
    var wechat_app_id: String? = null
    var name: String? = null
    var logo: String? = null
    var user_id: Int? = null
    var url: String? = null
}
