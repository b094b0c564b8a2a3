/*
 * Holds task comments as a ProductDetailBean constructed with the value 3.
 */
package com.milavex.bean.plaza

data class CommentList(
    val list: List<TaskComment>
) : ProductDetailBean(3)
