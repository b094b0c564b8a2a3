/*
 * Stores the profession list from the server on the edit activity for later picking, and hides
 * progress on success or error.
 */
package com.milavex.module.myself

import com.uber.baselibrary.expansion.SubscriberHelper
import com.milavex.bean.myself.IndustryItem
import com.milavex.http.Payload

class ProfessionListSubscriber(val activity: UserEditActivity) : Function1<SubscriberHelper<Payload<List<IndustryItem>>>, Unit> {
    override fun invoke(it: SubscriberHelper<Payload<List<IndustryItem>>>) {
        it.onNext { payload ->
            activity.hideProgress()
            // A payload that isn't ok, or has no data, keeps the previous list.
            if (payload.isOk()) {
                payload.data?.let { data ->
                    activity.mProfessionList = data.toMutableList()
                }
            }
        }

        it.onError {
            activity.hideProgress()
        }
    }
}
