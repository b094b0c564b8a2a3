/*
 * Fetches the first page of comments for the view's task through the plaza service and passes the
 * comment list to the owning activity.
 */
package com.milavex.presenter.plaza

import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.expansion.yes
import com.uber.baselibrary.mvp.BasePresenter
import com.milavex.bean.plaza.TaskComment
import com.milavex.http.DataList
import com.milavex.http.Payload
import com.milavex.http.UberApi
import com.milavex.http.service.PlazaService
import com.milavex.module.plaza.AllTaskCommentActivity

class AllTaskCommentPresenter : BasePresenter<AllTaskCommentActivity>() {

    fun getAllTaskComment() {
        // The page is fixed at 1, so only the first page of comments is requested.
        execute(
            UberApi.instance.create(PlazaService::class.java)
                .getTaskCommentList(view.task_id, page = 1),
            view
        ) {
            onNext { p: Payload<DataList<TaskComment>> ->
                p.isOk.yes {
                    // If either data level is null, the view is not called.
                    p.data?.data?.let {
                        view.getCommentList(it)
                    }
                }
            }
        }
    }

}
