/*
 * Loads the nearby-contact list for NearByActivity with one ContactService request and reports the
 * result through the view's loadSuccess, loadEmpty or loadFail.
 */
package com.milavex.module.friend.presenter

import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.mvp.BasePresenter
import com.milavex.http.UberApi
import com.milavex.http.service.ContactService
import com.milavex.module.friend.NearByActivity

class NearByPresenter : BasePresenter<NearByActivity>() {

    /**
     * The request always sends null and 1 as its arguments. An ok response with null or empty data
     * shows loadEmpty, while a non-ok response or an error shows loadFail.
     */
    fun getNearByList(isRefresh: Boolean) {
        UberApi.getInstance().create(ContactService::class.java)
                .getContactList(null, 1)
                .execute {
                    onNext {
                        if (it.isOk) {
                            if (it.data.isNullOrEmpty()) {
                                view.loadEmpty()
                            } else {
                                it.data?.let { data -> view.loadSuccess(data, isRefresh) }
                            }
                        } else {
                            view.loadFail()
                        }
                    }
                    onError {
                        view.loadFail()
                    }
                }
    }


}
