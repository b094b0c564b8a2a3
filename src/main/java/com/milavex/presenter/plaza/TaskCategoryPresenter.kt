/*
 * Fetches the task types and task sort options for the task category screen through the plaza
 * service, and hands the results to the activity through execute callbacks. Only getAllTaskSort
 * shows a progress message: it appears when the request subscribes and is hidden when the request
 * errors or completes. Responses whose isOk is false map to OtherWise, and the view receives
 * nothing.
 */
package com.milavex.presenter.plaza

import com.uber.baselibrary.expansion.OtherWise
import com.uber.baselibrary.expansion.WhitData
import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.mvp.BasePresenter
import com.milavex.http.UberApi
import com.milavex.http.service.PlazaService
import com.milavex.module.plaza.TaskCategoryActivity

class TaskCategoryPresenter : BasePresenter<TaskCategoryActivity>() {

    fun getAllTaskType() {
        UberApi.instance.create(PlazaService::class.java).getAllTaskType().execute(view) {
            onNext { payload ->
                // The task types are only checked for presence; nothing is shown for them
                val ext = if (payload.isOk) {
                    WhitData(payload.data?.let { })
                } else {
                    OtherWise
                }
                when (ext) {
                    is OtherWise -> Unit
                    is WhitData<*> -> ext.data
                }
            }
        }
    }

    fun getAllTaskSort() {
        UberApi.instance.create(PlazaService::class.java).getAllTaskSort().execute(view) {
            onSubscribe { view.showProgress("正在获取数据，请稍候") }
            onNext { payload ->
                if (payload.isOk) {
                    // getDataSuccess runs only when isOk is true and data is non-null, because it
                    // sits inside the let.
                    WhitData(payload.data?.let { view.getDataSuccess(it) })
                } else {
                    OtherWise
                }
            }
            // Both onError and onComplete hide the progress, so either way the request ends, the
            // message is cleared.
            onError { view.hideProgress() }
            onComplete { view.hideProgress() }
        }
    }

}
