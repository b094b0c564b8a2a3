/*
 * Handles the account type picker on the user edit screen. The chosen label is shown at once, then
 * the choice is sent to the server while progress shows. Only an ok reply updates the type on the
 * saved user and notifies user-update observers; a failed reply or an error shows a network error.
 */
package com.milavex.module.myself

import android.view.View
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.uber.baselibrary.expansion.execute
import com.milavex.ProxyFactory
import com.milavex.R
import com.milavex.http.UberApi
import com.milavex.http.UserUtils
import com.milavex.http.service.ContactService

class PvOptionsSelectListener(val activity: UserEditActivity) : OnOptionsSelectListener {
    override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {

        // Index 0 is a personal account and 1 a company account; the label is set before the
        // request, so it stays even if the request fails.
        activity.mTvSex.text = listOf("个人账号", "公司账号").get(options1)

        activity.showProgress()
        // the account type sent to the server is the picker index plus one
        UberApi.instance.create(ContactService::class.java)
                .editUser(type = 8, account_type = (options1 + 1))
                .execute {
                    onNext { payload ->
                        activity.hideProgress()
                        if (payload.isOk()) {
                            UserUtils.user?.apply {
                                type = options1 + 1
                                UserUtils.saveUser(this)
                            }
                            // Observers are notified after the user is saved, so they read the new
                            // type.
                            ProxyFactory.userUpdateObservable.notifyObservers()
                        } else {
                            activity.showError("", activity.getString(R.string.network_error))
                        }
                    }

                    onError {
                        activity.hideProgress()
                        activity.showError("", activity.getString(R.string.network_error))
                    }
                }
    }

}
