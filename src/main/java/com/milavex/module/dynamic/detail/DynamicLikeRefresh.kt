/*
 * When invoked, requests fresh counts for one dynamic by its forum_id and routes the response
 * through DynamicLikeSubscriber, which keeps a reference back to this object.
 */
package com.milavex.module.dynamic.detail

import com.uber.baselibrary.expansion.execute
import com.milavex.bean.dynamic.DynamicList
import com.milavex.http.UberApi
import com.milavex.http.service.DynamicService

class DynamicLikeRefresh(val dynamicList: DynamicList, val outer: DynamicDetailActivity) : () -> Unit {
    override fun invoke() {
        UberApi.getInstance().create(DynamicService::class.java)
                .refreshCount(1, dynamicList.forum_id)
                .execute(subscriber = DynamicLikeSubscriber(this))
    }
}
