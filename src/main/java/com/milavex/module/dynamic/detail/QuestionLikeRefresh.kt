/*
 * When invoked, requests fresh counts for one question by its id and routes the response through
 * QuestionLikeSubscriber, which keeps a reference back to this object.
 */
package com.milavex.module.dynamic.detail

import com.uber.baselibrary.expansion.execute
import com.milavex.bean.dynamic.QuestionData
import com.milavex.http.UberApi
import com.milavex.http.service.DynamicService

class QuestionLikeRefresh(val question: QuestionData, val outer: DynamicDetailActivity) : () -> Unit {
    override fun invoke() {
        UberApi.getInstance().create(DynamicService::class.java)
                .refreshCount(2, question.id)
                .execute(subscriber = QuestionLikeSubscriber(this))
    }
}
