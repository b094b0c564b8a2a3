/*
 * Handles the reply to the head-picture update started by PictureUploadRunnable. Progress is
 * hidden in every case. An ok payload stores the runnable's url as the user's head url and
 * notifies user-update observers. A non-ok payload or a thrown error shows the network-error
 * string.
 */
package com.milavex.module.myself

import com.uber.baselibrary.expansion.SubscriberHelper
import com.milavex.ProxyFactory
import com.milavex.R
import com.milavex.http.Payload
import com.milavex.http.UserUtils

/**
 * 类描述：更新用户请求
 *
 */
class PictureSubscriber constructor(private val pictureUpload: PictureUploadRunnable)
    : (SubscriberHelper<Payload<Any>>) -> Unit {
    override fun invoke(p1: SubscriberHelper<Payload<Any>>) {
        p1.apply {
            onNext {
                pictureUpload.callback.action.activity.hideProgress()
                if (it.isOk()) {
                    // The url is taken from the runnable that sent the request, so the local value
                    // matches what was sent.
                    UserUtils.updateHeadUrl(pictureUpload.url)
                    ProxyFactory.userUpdateObservable.notifyObservers()
                } else {
                    pictureUpload.callback.action.activity.showError("",
                            pictureUpload.callback.action.activity.getString(R.string.network_error))
                }
            }
            onError { t: Throwable ->
                run {
                    pictureUpload.callback.action.activity.hideProgress()
                    pictureUpload.callback.action.activity
                            .showError("", pictureUpload.callback.action.activity.getString(R.string.network_error))
                }
            }
        }
    }
}
