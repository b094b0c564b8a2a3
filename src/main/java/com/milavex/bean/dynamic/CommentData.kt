/*
 * Comment record where every field is nullable; reply and user_name default to null when left out
 * of the constructor.
 */
package com.milavex.bean.dynamic

data class CommentData(
    val add_time: String?,
    val can_delete: Int?,
    val id: Int?,
    val info: String?,
    val reply: List<Reply>? = null,
    val user_id: Int?,
    val name: String?,
    val user_pic: String?,
    val user_name:String? = null,
    val forum_comment_id: Int?,
    val forum_id:Int?
)
