/*
 * Requests plaza lists and rankings, and sends a friend request, through PlazaService, routing
 * each response to the SeniorityFragment view. Each method creates the service, calls one endpoint
 * and gives execute a block of onNext, onError and onComplete handlers. An ok payload passes its
 * data to a view success method, and the list methods call getDataEnd on error or completion.
 */
package com.milavex.presenter.plaza

import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.expansion.otherWise
import com.uber.baselibrary.expansion.yes
import com.uber.baselibrary.mvp.BasePresenter
import com.milavex.http.Payload
import com.milavex.http.UberApi
import com.milavex.http.UserUtils
import com.milavex.http.service.PlazaService
import com.milavex.module.plaza.SeniorityFragment

class SeniorityPresenter : BasePresenter<SeniorityFragment>() {
    fun getAblePerson(page: Int) {
        UberApi.instance.create(PlazaService::class.java)
                .getMilaVexList(page)  //可预约派单员列表
                .execute(view) {
                    // The list is read two levels down, at payload.data.data, and nothing is shown
                    // if either level is null; a payload that is not ok passes its msg to
                    // loadDataError.
                    onNext { payload ->
                        payload.isOk.yes { payload.data?.data?.let { it1 -> view.loadDataSuccess(it1) } }
                                .otherWise { view.loadDataError(payload.msg) }
                    }
                    onError {
                        view.getDataEnd()
                    }
                    onComplete {
                        view.getDataEnd()
                    }
                }
    }

    fun getCountRanking(page: Int) {
        UberApi.instance.create(PlazaService::class.java)
                .getCountRanking(page)   //获取接单排行
                .execute(view) {
                    // Here payload.data itself is passed as the ranking, one level shallower than
                    // in getAblePerson.
                    onNext { payload ->
                        payload.isOk.yes { payload.data?.let { it1 -> view.getCountRankSuccess(it1) } }
                                .otherWise { view.loadDataError(payload.msg) }
                    }
                    onError {
                        view.getDataEnd()
                    }
                    onComplete {
                        view.getDataEnd()
                    }
                }
    }

    /**
     * 添加好友
     */
    fun addFriend(userId: Int, block: () -> Unit, error: (payload: Payload<Any>) -> Unit) {
        // With no stored user the request is never sent, and neither block nor error runs.
        val user = UserUtils.getUser()
        if (user != null) {
            UberApi.instance.create(PlazaService::class.java)
                    .addFriend(userId, user.id, 6)
                    .execute(view) {
                        // block runs only when the payload is ok and carries non-null data; error
                        // receives the whole payload on any result that is not ok.
                        onNext { payload ->
                            payload.isOk.yes { payload.data?.let { block() } }
                                    .otherWise { error(payload) }
                        }
                    }
        }
    }

    fun incomeRankList(page: Int) {
        UberApi.instance.create(PlazaService::class.java)
                .incomeRankList(page)
                .execute(view) {
                    onNext {
                        // A payload that is not ok leads to no view call here; only the nested
                        // list at data.data reaches getIncomeRankList.
                        if (it.isOk) {
                            it.data?.let { it1 ->
                                it1.data?.let { it2 ->
                                    view.getIncomeRankList(it2)
                                }
                            }
                        }
                    }
                    onError {
                        view.getDataEnd()
                    }
                    onComplete {
                        view.getDataEnd()
                    }
                }
    }
}
