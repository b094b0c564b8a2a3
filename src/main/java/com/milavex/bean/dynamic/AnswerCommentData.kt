/*
 * Describes one forum comment with its replies; only reply and forum_comment_id may be null, and
 * reply defaults to null.
 */
package com.milavex.bean.dynamic

data class AnswerCommentData(
    val add_time: String,
    val forum_id: Int,
    val forum_info: String,
    val is_zan: Int,
    val reply: List<Reply>? = null,
    val user_id: Int,
    val name: String,
    val user_name: String,
    val user_pic: String,
    val zan_count: Int,
    val forum_comment_id: Int?

)
