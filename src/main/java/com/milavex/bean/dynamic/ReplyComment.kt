/*
 * Holds one reply to a comment, and the data class generates equality, hashing, copy and toString
 * from all eleven constructor fields.
 */
package com.milavex.bean.dynamic

/**
 * Only user_id, create_time and the two reply user ids are non-null; every other field may be
 * null.
 */
data class ReplyComment(val reply_name: String?,
                        val suffer_replay_name: String?,
                        val reply_pic: String?,
                        val info: String?,
                        val user_id: String,
                        val create_time: String,
                        val replay_user_id: String,
                        val suffer_replay_user_id: String,//被回复人
                        val can_delete: String?,
                        val forum_comment_id: Int?,
                        val id: Int?)
