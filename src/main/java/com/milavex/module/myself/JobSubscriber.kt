package com.milavex.module.myself

import com.uber.baselibrary.expansion.SubscriberHelper
import com.milavex.http.Payload

/**
 * 类描述：选择职业后更新请求
 *
 */

class JobSubscriber constructor(private val pickerListener: JobPickerListener) : (SubscriberHelper<Payload<Any>>) -> Unit {
    /**
     * Success and failure are delegated to JobNextHandler and JobErrorHandler, which both receive
     * this subscriber.
     */
    override fun invoke(p1: SubscriberHelper<Payload<Any>>) {
        p1.onNext(JobNextHandler(this))
        p1.onError(JobErrorHandler(this))
    }


}
