package com.milavex.presenter.message

import android.util.Log
import androidx.annotation.IntRange
import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.mvp.BasePresenter
import com.milavex.http.UberApi
import com.milavex.http.service.OtherService
import com.milavex.module.message.ApplyListFragment

/**
 * Presenter for the friend-request list; results are pushed to the attached ApplyListFragment.
 */
class ApplyPresenter : BasePresenter<ApplyListFragment>() {
    /**
     * 获取添加好友申请列表
     */
    fun friendRequestsList(page: Int, @IntRange(from = 1, to = 2) type: Int) {
        // second argument is left at the service's default
        val fl = UberApi.getInstance().create(OtherService::class.java)
            .friendRequestsList(page, is_agree = type)

        fl.execute(getView()) {
            // Only an OK response reaches the view; any other response is dropped with no callback
            // to the view.
            onNext {
                if (it.isOk()) {
                    val data = it.data?.data
                    // Skipped if the payload or its inner data is null even when the response is
                    // OK.
                    if (data != null) view.setFriendRequests(data)
                }
            }
            onError {
                Log.i("TAG", it.message.toString())
            }
        }

    }

}
