/*
 * Registers handlers for a group icon upload result. Both handlers hide the activity's progress
 * first. An ok payload loads iconUrl into the group icon view, with a default avatar if loading
 * fails, and notifies observers. A not-ok payload or an error shows a network error.
 */
package com.milavex.module.friend

import com.bumptech.glide.Glide
import com.uber.baselibrary.expansion.SubscriberHelper
import com.uber.baselibrary.expansion.otherWise
import com.uber.baselibrary.expansion.yes
import com.milavex.ProxyFactory
import com.milavex.R
import com.milavex.http.Payload
import com.milavex.module.friend.entity.GroupListItem

class UploadPicSubscriber(val activity: ContactGroupSettingActivity,val iconUrl:String): (SubscriberHelper<Payload<Any>>) -> Unit {
    override fun invoke(subscriber: SubscriberHelper<Payload<Any>>) {
        subscriber.onNext {
            activity.hideProgress()
            it.isOk().yes {
                Glide.with(activity)
                        .load(iconUrl)
                        .error(R.mipmap.icon_default_avatar)
                        .into(activity.mGroupIcon)
                // Let group list observers pick up the new icon
                val team = GroupListItem()
                // Only id and pic are set, so observers receive a partial item keyed by team_id.
                team.id = activity.team_id
                team.pic = iconUrl
                ProxyFactory.getGroupIconObservable().notifyObservers(team)
            }.otherWise {
                activity.showError("", activity.getString(R.string.network_error))
            }
        }
        subscriber.onError {
            activity.hideProgress()
            activity.showError("", activity.getString(R.string.network_error))
        }
    }

}
