/*
 * Backs a switch tied to the user's is_show_contact value. Each toggle shows progress and sends
 * editUser with type 14 and a value of 1 for on or 2 for off. The switch state is committed only
 * after the server answers ok. On success the cached user's is_show_contact is set to the same
 * value and saved, and user-update observers are notified. On a non-ok payload or an error, the
 * switch is put back to its previous position.
 */
package com.milavex.module.myself

import com.uber.baselibrary.expansion.execute
import com.milavex.ProxyFactory
import com.milavex.http.UberApi
import com.milavex.http.UserUtils
import com.milavex.http.service.ContactService
import com.milavex.widget.SwitchView

class SwitchStateListener(private val activity: UserEditActivity) : SwitchView.OnStateChangedListener {

    override fun toggleToOn(view: SwitchView) {
        activity.showProgress()
        UberApi.instance.create(ContactService::class.java)
                .editUser(14, null, null, null, null,
                        null, null, null, null, null,
                        null, null, null, null, null,
                        null, null, null, 1, null)
                .execute {
                    onNext { payload ->
                        activity.hideProgress()
                        if (payload.isOk()) {
                            // The position is set from the server result, so a failed request
                            // leaves the switch where it was before the toggle.
                            view.setOpened(true)
                            val user = UserUtils.getUser()
                            // With no cached user, the local save is skipped, but observers are
                            // still notified.
                            user?.let {
                                it.is_show_contact = 1
                                UserUtils.saveUser(it)
                            }
                            ProxyFactory.userUpdateObservable.notifyObservers()
                        } else {
                            view.setOpened(false)
                        }
                    }
                    onError {
                        // Errors hide progress too; otherwise the indicator would stay on screen.
                        activity.hideProgress()
                        view.setOpened(false)
                    }
                }
    }

    override fun toggleToOff(view: SwitchView) {
        activity.showProgress()
        UberApi.instance.create(ContactService::class.java)
                .editUser(14, null, null, null, null,
                        null, null, null, null, null,
                        null, null, null, null, null,
                        null, null, null, 2, null)
                .execute {
                    onNext { payload ->
                        activity.hideProgress()
                        if (payload.isOk()) {
                            view.setOpened(false)
                            val user = UserUtils.getUser()
                            user?.let {
                                it.is_show_contact = 2
                                UserUtils.saveUser(it)
                            }
                            ProxyFactory.userUpdateObservable.notifyObservers()
                        } else {
                            view.setOpened(true)
                        }
                    }
                    onError {
                        activity.hideProgress()
                        view.setOpened(true)
                    }
                }
    }
}
