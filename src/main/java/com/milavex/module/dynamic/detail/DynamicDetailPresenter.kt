/*
 * Drives the post detail screen: each method creates a DynamicService through UberApi, calls one
 * endpoint and hands the result to execute, whose onNext block branches on isOk. On success it
 * either calls a callback on the view inherited from BasePresenter or, for doPraise, runs a lambda
 * from the caller. On failure it calls showError. The two comment-list loaders both feed
 * getCommentsSuccess, so second-level replies are first reshaped into CommentData. The methods
 * keep no state of their own and can be called in any order.
 */
package com.milavex.module.dynamic.detail

import androidx.annotation.IntRange
import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.mvp.BasePresenter
import com.milavex.bean.dynamic.CommentData
import com.milavex.http.UberApi
import com.milavex.http.service.DynamicService

/**
 * Bound to DynamicDetailActivity, so every view call below targets that activity's methods.
 */
class DynamicDetailPresenter : BasePresenter<DynamicDetailActivity>() {

    /**
     * 获取评论列表
     */
    fun getListOfComments(page: Int, id: Int) {
        UberApi.getInstance()
                .create(DynamicService::class.java)
                .getListOfComments(page, forum_id = id)
                .execute(view) {
                    onNext {
                        if (it.isOk) {
                            // The list sits two levels deep in the response. A null list means no
                            // callback runs at all, while a failed response shows the server's own
                            // msg.
                            val data = it.data?.data
                            if (data != null) {
                                view.getCommentsSuccess(data)
                            }
                        } else {
                            view.showError(msg = it.msg)
                        }
                    }
                }
    }

    /**
     * 获取二级评论列表
     */
    fun getAnswerComments(page: Int, id: Int) {
        UberApi.getInstance()
            .create(DynamicService::class.java)
            .getAnswerComments(page, answer_id = id)
            .execute(view) {
                onNext {
                    if (it.isOk) {
                        // Each reply row is rebuilt positionally as a CommentData so the view can
                        // render it with the same callback as top-level comments. The second
                        // argument is the constant 2, the ninth is null, and d.forum_id is passed
                        // in both the third and the last position.
                        val data =
                            it.data?.data?.map { d ->
                                CommentData(
                                    d.add_time,
                                    2,
                                    d.forum_id,
                                    d.forum_info,
                                    d.reply,
                                    d.user_id,
                                    d.user_name,
                                    d.user_pic,
                                    null,
                                    d.forum_comment_id,
                                    d.forum_id
                                )
                            }
                        // When the response holds no reply list, the view is not called.
                        data?.let { it1 -> view.getCommentsSuccess(it1) }
                    } else {
                        view.showError(msg = it.msg)
                    }
                }
            }
    }

    /**
     * 提交评论
     */
    fun addComment(comment: String, id: Int) {
        UberApi.getInstance()
                .create(DynamicService::class.java)
                .addComment(id, comment)
                .execute(view) {
                    onNext {
                        if (it.isOk) {
                            // Both outcomes use fixed messages, so any server msg is discarded
                            // here, unlike in getListOfComments.
                            view.commentSuccess("评论成功")
                        } else {
                            view.showError(msg = "评论失败")
                        }
                    }
                }
    }

    /**
     * 一级回复
     * @param answerId 评论Id
     * @param info 评论内容
     */
    fun addAnswerComment(answerId: Int, info:String){
        UberApi.getInstance()
            .create(DynamicService::class.java)
            .addAnswerComment(answer_id = answerId, info = info)
            .execute(view){
                onNext{
                    if (it.isOk) {
                        view.commentSuccess("评论成功")
                    } else {
                        view.showError(msg = "评论失败")
                    }
                }
            }
    }
    /**
     * 点赞
     */
    fun doPraise(@IntRange(from = 1, to = 4) type: Int, id: Int, success: () -> Unit) {
        // Success runs the caller's lambda instead of a view method, so the calling code decides
        // how to update the screen. IntRange only lets lint check 1 to 4 and does not reject other
        // values at runtime.
        UberApi.getInstance()
                .create(DynamicService::class.java)
                .doPraise(type, id)
                .execute(view) {
                    onNext {
                        if (it.isOk) {
                            success()
                        } else {
                            view.showError(msg = it.msg)
                        }
                    }
                }
    }

    /**
     * 刷新数据数目
     * @param id 当前帖子ID
     */
    fun refreshCount(id: Int) {
        // The constant 2 goes in as the first argument beside the post id. A failed response is
        // dropped silently, with no showError.
        UberApi.getInstance()
                .create(DynamicService::class.java)
                .refreshCount(2, id)
                .execute(view) {
                    onNext {
                        if (it.isOk) {
                            val data = it.data
                            if (data != null) {
                                view.refreshCount(data)
                            }
                        }
                    }
                }
    }

    /**
     * 设置二级评论
     */
    fun addReplayCommnet(id: Int, forum_comment_id: Int, info: String) {
        // id, forum_comment_id and info are forwarded to addReplayComment in that order.
        UberApi.getInstance()
                .create(DynamicService::class.java)
                .addReplayComment(id, forum_comment_id, info)
                .execute(view) {
                    onNext {
                        if (it.isOk) {
                            view.commentSuccess("评论成功")
                        } else {
                            view.showError(msg = "评论失败")
                        }
                    }
                }
    }

    /**
     * 二级评论回复（甚至三级评论）
     * @param id 评论者ID
     * @param forum_id 准备回复者ID
     * @param info 评论内容
     */
    fun replayAnswerAdd(id: Int, forum_id:Int, info: String){
        // id and forum_id are forwarded positionally to replayAnswerAdd. The result is reported
        // through the same fixed success and failure messages.
        UberApi.getInstance()
            .create(DynamicService::class.java)
            .replayAnswerAdd(id, forum_id, info)
            .execute{
                onNext{
                    if (it.isOk) {
                        view.commentSuccess("评论成功")
                    } else {
                        view.showError(msg = "评论失败")
                    }
                }
            }
    }

    /**
     * 评论删除
     */
    fun deleteReply(reply_id: Int) {
        UberApi.getInstance()
                .create(DynamicService::class.java)
                .deleteReply(reply_id)
                .execute {
                    onNext {
                        if (it.isOk) {
                            // The callback carries no argument, so reply_id is not passed back to
                            // the view from here.
                            view.deleteReplySuccess()
                        } else {
                            view.showError(msg = "删除失败")
                        }
                    }
                }
    }
}
