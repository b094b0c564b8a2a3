package com.milavex.module.myself

import com.uber.baselibrary.expansion.SubscriberHelper
import com.milavex.http.Payload

/**
 * 类描述：选择职业后更新请求
 *
 */

class JobSubscriber constructor(private val pickerListener: JobPickerListener) : (SubscriberHelper<Payload<Any>>) -> Unit {
    /**
     * Success and failure are delegated to ProfessionSaveSuccess and ProfessionSaveError, which both
     * receive the screen the picker belongs to.
     */
    override fun invoke(p1: SubscriberHelper<Payload<Any>>) {
        p1.onNext(ProfessionSaveSuccess(pickerListener.clickListener.activity))
        p1.onError(ProfessionSaveError(pickerListener.clickListener.activity))
    }


}
