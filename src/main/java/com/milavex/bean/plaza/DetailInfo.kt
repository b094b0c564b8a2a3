/*
 * Detail list item of layout type 2, holding steps, text and owner id.
 */
package com.milavex.bean.plaza

data class DetailInfo(
    val step: List<Step>,
    val `info`: String,
    val user_id: Int
) : ProductDetailBean(2)// item类型为第二种
