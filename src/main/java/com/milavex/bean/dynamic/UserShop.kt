package com.milavex.bean.dynamic

/**
 *
 * @param name String 商家名称
 * @param url String 商家链接图片
 */
data class UserShop(
		var id: Int? = null,
		var name: String? = null,
		var url: String? = null,
		var qr_code: String? = null,
		var user_id: Int? = null
)
