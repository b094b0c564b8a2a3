/*
 * Applies the like-count response to the dynamic detail screen. It reaches the activity through
 * subscriber, then refresh, then activity. It shows the server's zan_count and flips the local
 * like flag, icon and count.
 */
package com.milavex.module.dynamic.detail

import android.widget.ImageView
import android.widget.TextView
import com.milavex.R
import com.milavex.bean.dynamic.DynamicDataCount
import com.milavex.http.Payload
import org.jetbrains.anko.imageResource

class DynamicLikeHandler(private val outer: DynamicLikeSubscriber) : (Payload<DynamicDataCount>) -> Unit {
    override
    fun invoke(payload: Payload<DynamicDataCount>) {
        if (payload.isOk() && payload.data != null) {
            outer.outer.outer.findViewById<TextView>(R.id.likeNumber).text = payload.data!!.zan_count.toString()
            // The branch tests the flag as it stood before this response: with is_zan 1 and
            // zan_count 5, the icon becomes icon_like, is_zan 0 and zan_count 4; a null zan_count
            // stays null.
            if (outer.outer.dynamicList.is_zan == 1) {
                outer.outer.outer.findViewById<ImageView>(R.id.likeView).imageResource = R.mipmap.icon_like
                outer.outer.dynamicList.is_zan = 0
                outer.outer.dynamicList.zan_count = outer.outer.dynamicList.zan_count?.minus(1)
            } else {
                outer.outer.outer.findViewById<ImageView>(R.id.likeView).imageResource = R.mipmap.icon_liked
                outer.outer.dynamicList.is_zan = 1
                outer.outer.dynamicList.zan_count = outer.outer.dynamicList.zan_count?.plus(1)
            }
        }
    }
}
