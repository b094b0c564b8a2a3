/*
 * Holds a non-null CommentData list plus total, which is stored apart from the list's size.
 */
package com.milavex.bean.dynamic

data class Comments(
    val data: List<CommentData>,
    val total: Int
)
