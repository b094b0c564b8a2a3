/*
 * Fetches one page of the plaza task list through PlazaService and, when the response reports
 * success, passes its data to the attached TaskLisActivity view.
 */
package com.milavex.presenter.plaza

import com.uber.baselibrary.expansion.OtherWise
import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.expansion.WhitData
import com.uber.baselibrary.mvp.BasePresenter
import com.milavex.http.UberApi
import com.milavex.http.service.PlazaService
import com.milavex.module.plaza.TaskLisActivity

class TaskPresenter : BasePresenter<TaskLisActivity>() {

    fun getServiceList(page: Int) {
        val service = UberApi.instance.create(PlazaService::class.java)
        service.getTaskList(page).execute(view) {
            onNext { payload ->
                if (payload.isOk) {
                    // If data is null, let is skipped, so the view is never called and WhitData
                    // receives null.
                    WhitData(payload.data?.let {
                        view.loadDataSuccess(it)
                    })
                } else {
                    OtherWise
                }
            }
        }
    }



}
