/*
 * Opens a picker of the two sex labels and saves the chosen one to the server as an edit of type
 * 4. The label changes first. It is restored to its previous text when the response is not OK or
 * the request errors. On success the stored user is updated and user-update observers are
 * notified.
 */
package com.milavex.module.myself

import android.view.View
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.expansion.isTrue
import com.uber.baselibrary.expansion.otherWise
import com.milavex.ProxyFactory
import com.milavex.R
import com.milavex.http.UberApi
import com.milavex.http.UserUtils
import com.milavex.http.service.ContactService

class SexClickListener(private val activity: UserEditActivity) : View.OnClickListener{
    override fun onClick(v: View?) {
        val sexSelect = object : OnOptionsSelectListener{
            override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                // Captured before the label changes, so both failure paths can roll it back.
                val previousSex = activity.mTvSex.text
                // options1 is the picker row, 0 or 1, and indexes the same label list given to
                // setPicker at the bottom.
                activity.mTvSex.text = listOf("男", "女")[options1]
                activity.showProgress()
                UberApi.getInstance()
                        .create(ContactService::class.java)
                        .editUser(type = 4, sex = options1 + 1)
                        .execute {
                            onNext { payload ->
                                activity.hideProgress()
                                (payload.isOk().isTrue {
                                    val user = UserUtils.getUser()
                                    if (user != null) {
                                        // Mirrors the same one-based code into the cached user, so
                                        // local data matches what was sent.
                                        user.sex = options1 + 1
                                        UserUtils.saveUser(user)
                                    }
                                    ProxyFactory.getUserUpdateObservable().notifyObservers()
                                } otherWise {
                                    activity.mTvSex.text = previousSex
                                    activity.showError("", activity.getString(R.string.network_error))
                                })
                            }
                            // On a transport failure onNext does not run, so progress is hidden
                            // here as well.
                            onError {
                                activity.mTvSex.text = previousSex
                                activity.hideProgress()
                                activity.showError("", activity.getString(R.string.network_error))
                            }
                        }
            }
        }

        val pvOptions = OptionsPickerBuilder(activity, sexSelect).build<String>()
        pvOptions.setPicker(listOf("男", "女"))
        pvOptions.show()
    }
}
