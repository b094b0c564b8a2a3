/*
 * Applies a successful detail update to the screen, reading type, content and activity from the
 * owning UpdateDetailSubscriber. A logo is loaded into the round image view, falling back to
 * invalid_name2 if loading fails. Name and introduction are written to their text views, and the
 * open-switch value is stored and redrawn. A failed payload shows its message, and every path
 * hides progress first.
 */
package com.milavex.module.message.im

import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.milavex.R
import com.milavex.bean.plaza.OrgInfo
import com.milavex.http.Payload
import de.hdodenhof.circleimageview.CircleImageView

internal class UpdateDetailNextHandler(private val subscriber: UpdateDetailSubscriber) : (Payload<OrgInfo>) -> Unit {

    override fun invoke(payload: Payload<OrgInfo>) {
        subscriber.activity.hideProgress()
        when {
            payload.isOk -> {
                // type: 1 name, 2 logo, 3 introduction, 4 open switch
                when {
                    // Types outside 1 to 4 match no branch and change nothing on screen.
                    subscriber.type == 2 -> {
                        Glide.with(subscriber.activity).load(subscriber.content)
                                .apply(RequestOptions().error(R.drawable.invalid_name2))
                                .into(subscriber.activity.findViewById<CircleImageView>(R.id.org_logo))
                    }
                    subscriber.type == 1 -> {
                        val tv_name = subscriber.activity.findViewById<TextView>(R.id.org_name)
                        tv_name.text = subscriber.content
                    }
                    subscriber.type == 3 -> {
                        val tv_introduction = subscriber.activity.findViewById<TextView>(R.id.org_introduction)
                        tv_introduction.text = subscriber.content
                    }
                    subscriber.type == 4 -> {
                        // Content is parsed with toInt, so for type 4 it must be an integer string
                        // such as "1".
                        subscriber.activity.mOrgInfo?.is_open = subscriber.content.toInt()
                        subscriber.activity.updateSwitch(subscriber.activity.mOrgInfo!!.is_open)
                    }
                }
            }
            else -> subscriber.activity.showError("", payload.msg)
        }
    }
}
