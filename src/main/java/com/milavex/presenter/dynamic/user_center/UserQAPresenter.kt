/*
 * Loads one page of a user's answers through DynamicService and delivers the list to the attached
 * UserQAFragment through getUserAnswerList.
 */
package com.milavex.presenter.dynamic.user_center

import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.mvp.BasePresenter
import com.milavex.http.UberApi
import com.milavex.http.service.DynamicService
import com.milavex.module.dynamic.userCenter.UserQAFragment

class UserQAPresenter : BasePresenter<UserQAFragment>() {
    fun getUserAnswerList(userId: Int, page: Int) {
        val mApi = UberApi.instance.create(DynamicService::class.java)
        // The page goes in positionally, while userId is passed by name as user_id.
        mApi.getUserAnswerList(page, user_id = userId)
                .execute(view) {
                    onNext {
                        if (it.isOk()) {
                            // The view is updated only when the response is OK and both nested
                            // data levels are non-null.
                            it.data?.data?.let { list ->
                                view.getUserAnswerList(list)
                            }
                        }
                    }
                }
    }
}
