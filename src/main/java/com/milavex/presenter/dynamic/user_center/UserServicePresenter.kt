/*
 * Loads one page of a user's services through MyServiceService and delivers the list to the
 * attached UserServiceFragment. A new service is created on each call, and results flow only from
 * onNext to the view.
 */
package com.milavex.presenter.dynamic.user_center

import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.mvp.BasePresenter
import com.milavex.http.UberApi
import com.milavex.http.service.MyServiceService
import com.milavex.module.dynamic.userCenter.UserServiceFragment

class UserServicePresenter : BasePresenter<UserServiceFragment>() {
    fun getUserServiceList(userId: Int, page: Int) {
        val mApi = UberApi.instance.create(MyServiceService::class.java)
        mApi.getServiceList(page, user_id = userId)
                .execute(view) {
                    onNext {
                        if (it.isOk()) {
                            // If the response is not OK, or either data level is null, the view
                            // receives nothing for that page.
                            it.data?.data?.let { list ->
                                view.getServiceList(list)
                            }
                        }
                    }

                    onError {

                    }
                }
    }
}
