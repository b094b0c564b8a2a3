/*
 * Reads the balance through ContactService and sends rewards through DynamicService for
 * RewardActivity; each successful reward re-reads the balance so the shown amount updates.
 */
package com.milavex.presenter.dynamic.user_center

import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.mvp.BasePresenter
import com.milavex.http.UberApi
import com.milavex.http.service.ContactService
import com.milavex.http.service.DynamicService
import com.milavex.module.dynamic.userCenter.RewardActivity

class RewardPresenter : BasePresenter<RewardActivity>() {
    fun getUserAmount() {
        UberApi.getInstance().create(ContactService::class.java).getRemain().execute {
            // A non-ok payload, an error or a null amount all show 0; an ok payload with null data
            // leaves the amount unchanged.
            onNext { payload -> if (payload.isOk) payload.data?.let { view.setAmount(it.amount ?: 0) } else view.setAmount(0) }
            onError { view.setAmount(0) }
        }
    }

    fun doReward(userId: Int, price: Int) {
        UberApi.getInstance().create(DynamicService::class.java).doReward(userId, price).execute(view) {
            onNext { payload -> if (payload.isOk) {view.showSuccess(info = "打赏成功");getUserAmount()} else view.showError(msg = payload.msg) }
            onError { view.showError(msg = it.message) }
        }
    }
}
