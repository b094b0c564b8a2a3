/*
 * Holds one reply record; reply_name is its only nullable field, and unlike QuestionData it is not
 * Parcelable.
 */
package com.milavex.bean.dynamic

data class Reply(
    val can_delete: Int,
    val create_time: String,
    val forum_comment_id: Int,
    val id: Int,
    val info: String,
    val replay_user_id: Int,
    val user_id: Int,
    val reply_name: String?,
    val suffer_replay_name: String,
    val reply_pic: String,
    val suffer_replay_user_id: Int
)
