/*
 * Registers an onNext handler that copies comment_count from a successful, non-null
 * DynamicDataCount payload into the given activity's commentNumber TextView, so a payload that is
 * not ok or has no data changes nothing.
 */
package com.milavex.module.dynamic.detail

import android.widget.TextView
import com.uber.baselibrary.expansion.SubscriberHelper
import com.milavex.R
import com.milavex.bean.dynamic.DynamicDataCount
import com.milavex.http.Payload

internal class CommentCountSubscriberTwo(private val activity: DynamicDetailActivity) : (SubscriberHelper<Payload<DynamicDataCount>>)->Unit{
    override fun invoke(helper: SubscriberHelper<Payload<DynamicDataCount>>) {
        helper.onNext {
            if (it.isOk()) {
                it.data?.let {
                    activity.findViewById<TextView>(R.id.commentNumber).text =
                            it.comment_count.toString()
                }
            }
        }
    }


}
