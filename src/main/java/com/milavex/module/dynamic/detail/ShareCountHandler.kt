/*
 * Updates the share count shown on the activity, which it reaches through the subscriber and its
 * click handler.
 */
package com.milavex.module.dynamic.detail

import android.widget.TextView
import com.uber.baselibrary.expansion.OtherWise
import com.uber.baselibrary.expansion.WhitData
import com.milavex.R
import com.milavex.bean.dynamic.DynamicDataCount
import com.milavex.http.Payload

class ShareCountHandler(private val outer: ShareCountSubscriber) : (Payload<DynamicDataCount>) -> Unit {
    override operator fun invoke(payload: Payload<DynamicDataCount>) {
        // Only an ok payload with non-null data changes shareNumber to zhuanfa_count; a failed
        // payload or null data leaves the text as it was.
        if (payload.isOk()) {
            WhitData(payload.data?.let {
                outer.outer.activity.findViewById<TextView>(R.id.shareNumber).text = it.zhuanfa_count.toString()
            })
        } else {
            OtherWise
        }
    }
}
