/*
 * Loads a task's details, its comment list and the poster's user profile into the task details
 * screen, and sends the request to collect a task. getTaskDetail first hands the detail to the
 * view and then calls getUserDetail with the task's user_id. The profile request therefore starts
 * only after a detail response that is OK and carries data. Each call goes through execute with
 * the view and acts only when payload.isOk is true. None of these calls shows progress.
 */
package com.milavex.presenter.plaza

import com.uber.baselibrary.expansion.OtherWise
import com.uber.baselibrary.expansion.WhitData
import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.mvp.BasePresenter
import com.milavex.http.UberApi
import com.milavex.http.service.DynamicService
import com.milavex.http.service.PlazaService
import com.milavex.module.plaza.TaskDetailsActivity

class TaskDetailPresenter : BasePresenter<TaskDetailsActivity>() {

    fun getTaskDetail(taskId: Int) {
        UberApi.instance.create(PlazaService::class.java).getTaskDetail(taskId).execute(view) {
            onNext { payload ->
                val ext = if (payload.isOk) {
                    WhitData(payload.data?.let {
                        // The view gets the detail before the user lookup starts, and a null data
                        // skips both steps.
                        view.getDetailSuccess(it)
                        getUserDetail(it.user_id)
                    })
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

    fun getTaskCommentList(taskId: Int) {
        UberApi.instance.create(PlazaService::class.java).getTaskCommentList(taskId, 1).execute(view) {
            onNext { payload ->
                if (payload.isOk) {
                    // Only the inner data of the response body reaches getCommentList, and a null
                    // at either level skips the call.
                    WhitData(payload.data?.data?.let { view.getCommentList(it) })
                } else {
                    OtherWise
                }
            }
        }
    }

    fun taskCollect(taskId: Int) {
        UberApi.instance.create(PlazaService::class.java).taskCollect(taskId).execute(view) {
            onNext { payload ->
                val ext = if (payload.isOk) {
                    // collectChange is called with no arguments and only on an OK response; the
                    // response data is not read.
                    view.collectChange()
                    WhitData(Unit)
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

    fun getUserDetail(userId: Int) {
        // Called from getTaskDetail with the task's user_id, and it can also be called directly.
        UberApi.instance.create(DynamicService::class.java).getUserDetail(userId, null).execute(view) {
            onNext { payload ->
                if (payload.isOk) {
                    // Unlike the other calls, data may reach userDetail as null, because there
                    // is no null check here.
                    view.userDetail = payload.data
                }
            }
        }
    }

}
