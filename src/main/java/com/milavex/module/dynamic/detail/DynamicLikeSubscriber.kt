/*
 * Registers a DynamicLikeHandler as the onNext callback and passes itself, so the handler can
 * reach the dynamic and the activity.
 */
package com.milavex.module.dynamic.detail

import com.uber.baselibrary.expansion.SubscriberHelper
import com.milavex.bean.dynamic.DynamicDataCount
import com.milavex.http.Payload

class DynamicLikeSubscriber(val outer: DynamicLikeRefresh) : (SubscriberHelper<Payload<DynamicDataCount>>) -> Unit {
    override operator fun invoke(data: SubscriberHelper<Payload<DynamicDataCount>>) {
        data.onNext(DynamicLikeHandler(this))
    }
}
