/*
 * Handles the reply to the office-address update. It always hides the progress shown before the
 * request. On an ok payload it copies the screen's mAddrss into the stored user, refreshes the
 * shown address, saves the user and notifies user-update observers. A non-ok payload shows a
 * failure message.
 */
package com.milavex.module.myself

import com.uber.baselibrary.expansion.SubscriberHelper
import com.milavex.ProxyFactory
import com.milavex.http.Payload
import com.milavex.http.UserUtils

class AddressSubscriber constructor(private val pickerListener: AddressPickerListener)
    : (SubscriberHelper<Payload<Any>>) -> Unit {
    override fun invoke(p1: SubscriberHelper<Payload<Any>>) {
        p1.apply {
            onNext {
                pickerListener.activity.hideProgress()
                if (it.isOk()) {
                    // When no user is stored, the local copy, the view refresh and the save are
                    // skipped, but observers are still notified below.
                    UserUtils.getUser()?.run {
                        this.office_address = pickerListener.activity.mAddrss
                        pickerListener.activity.viewAddress(pickerListener.activity.mAddrss)
                        UserUtils.saveUser(this)
                    }
                    ProxyFactory.userUpdateObservable.notifyObservers()
                } else {
                    pickerListener.activity.showError("", "更新用户失败")
                }
            }
            // A thrown error hides progress and shows the same failure message as a non-ok reply.
            onError { t: Throwable ->
                run {
                    pickerListener.activity.hideProgress()
                    pickerListener.activity.showError("", "更新用户失败")
                }
            }
        }
    }
}
