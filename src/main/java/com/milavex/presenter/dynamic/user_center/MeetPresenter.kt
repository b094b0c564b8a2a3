/*
 * Submits a meeting request through DynamicService for the MeetActivity view, which either reports
 * success and closes or shows an error message.
 */
package com.milavex.presenter.dynamic.user_center

import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.mvp.BasePresenter
import com.milavex.http.UberApi
import com.milavex.http.service.DynamicService
import com.milavex.module.dynamic.userCenter.MeetActivity

class MeetPresenter : BasePresenter<MeetActivity>() {

    fun doMeet(time: Long, userId: Int, address: String, phone: String, info: String) {
        UberApi.getInstance().create(DynamicService::class.java).doMeet(time, userId, address, phone, info).execute(view) {
            // showSuccess is called before finish; a non-ok payload shows the server's msg
            // instead.
            onNext { payload -> if (payload.isOk) {view.showSuccess(info = "约见成功");view.finish()}else view.showError(msg = payload.msg) }
            onError { view.showError(msg = it.message) }
        }
    }
}
