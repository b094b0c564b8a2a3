/*
 * Handles the server's reply to a profession save. It always hides progress first. If the payload
 * is OK, it copies the activity's selected profession and job label into the stored user, saves
 * that user and notifies user-update observers. Otherwise it shows a network error.
 */
package com.milavex.module.myself

import com.uber.baselibrary.expansion.isTrue
import com.uber.baselibrary.expansion.otherWise
import com.milavex.ProxyFactory
import com.milavex.R
import com.milavex.http.Payload
import com.milavex.http.UserUtils

class ProfessionSaveSuccess(private val activity: UserEditActivity) : (Payload<Any>) -> Unit{
    override fun invoke(payload: Payload<Any>) {
        activity.hideProgress()
        (payload.isOk().isTrue {
            val user = UserUtils.getUser()
            if (user != null) {
                // The stored user takes whatever the activity currently holds for the selection
                // and the label text.
                user.profession_id = activity.mSelectedProfession
                user.profession_name = activity.mTvJob.text.toString()
                UserUtils.saveUser(user)
            }
            ProxyFactory.getUserUpdateObservable().notifyObservers()
        } otherWise {
            activity.showError("", activity.getString(R.string.network_error))
        })
    }
}
