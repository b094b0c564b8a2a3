/*
 * Loads one page of a user's forum posts through DynamicService and hands the list to the attached
 * UserDynamicFragment. The request is built on each call, subscribed through execute together with
 * the view, and its result reaches the view only from onNext.
 */
package com.milavex.presenter.dynamic.user_center

import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.mvp.BasePresenter
import com.milavex.http.UberApi
import com.milavex.http.service.DynamicService
import com.milavex.module.dynamic.userCenter.UserDynamicFragment

class UserDynamicPresenter : BasePresenter<UserDynamicFragment>() {
    fun getUserForumList(userId: Int, page: Int) {

        val mApi = UberApi.instance.create(DynamicService::class.java)
        mApi.getUserForumList(page, user_id = userId)
                .execute(view) {
                    onNext {
                        if (it.isOk()) {
                            // If the response is not OK, or either data level is null, the view
                            // gets no call for this page.
                            it.data?.data?.let { list ->
                                view.getUserForumList(list)
                            }
                        }
                    }

                    onError {

                    }

                }

    }
}
