/*
 * Registers a ShareCountHandler as the onNext callback and passes itself, so the handler can reach
 * the DynamicDetailOnClickLambda and, through it, the activity.
 */
package com.milavex.module.dynamic.detail

import com.uber.baselibrary.expansion.SubscriberHelper
import com.milavex.bean.dynamic.DynamicDataCount
import com.milavex.http.Payload

class ShareCountSubscriber(val outer: DynamicDetailOnClickLambda, private val payload: Payload<*>) : (SubscriberHelper<Payload<DynamicDataCount>>) -> Unit {
    override operator fun invoke(helper: SubscriberHelper<Payload<DynamicDataCount>>) {
        helper.onNext(ShareCountHandler(this))
    }
}
