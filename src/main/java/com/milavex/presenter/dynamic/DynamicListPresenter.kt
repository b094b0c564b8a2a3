/*
 * Fetches dynamic posts, video posts and answers and sends praise through DynamicService, passing
 * results to the DynamicListFragment view. Each method hands its request and the view to execute
 * and registers an onNext handler. When a response is ok and carries data, the inner data list
 * goes to the matching view method. When it is not ok, the view shows its msg. The three list
 * requests also register onError, which ends loading and shows the failure, while doPraise
 * registers none.
 */
package com.milavex.presenter.dynamic

import androidx.annotation.IntRange
import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.mvp.BasePresenter
import com.milavex.http.UberApi
import com.milavex.http.service.DynamicService
import com.milavex.module.dynamic.DynamicListFragment

class DynamicListPresenter : BasePresenter<DynamicListFragment>() {
    /**
     * isFind is annotated to 1 or 2 and is sent as is_find.
     */
    fun getDynamicList(page: Int, @IntRange(from = 1, to = 2) isFind: Int) {
        execute(UberApi.getInstance().create(DynamicService::class.java).getDynamicList(page, is_find = isFind), view) {
            onNext {
                if (it.isOk) {
                    val data = it.data
                    // An ok response with null data calls no view method, so neither a list nor
                    // getDataEnd reaches the view.
                    if (data != null) {
                        view.getDynamicList(data.data)
                    }
                } else {
                    view.showError(msg = it.msg)
                }
            }
            // A transport failure is logged, ends the refresh or load-more and shows its message.
            onError {
                (it as java.lang.Throwable).printStackTrace()
                view.getDataEnd()
                view.showError(msg = it.message ?: it.toString())
            }
        }
    }

    fun getDyVideoList(page: Int, @IntRange(from = 1, to = 2) isFind: Int, imagetype: Int) {
        // Same endpoint as getDynamicList with imagetype added; results go to getDyVideoList
        // instead.
        execute(UberApi.getInstance().create(DynamicService::class.java).getDynamicList(page, is_find = isFind, imagetype = imagetype), view) {
            onNext {
                if (it.isOk) {
                    val data = it.data
                    if (data != null) {
                        view.getDyVideoList(data.data)
                    }
                } else {
                    view.showError(msg = it.msg)
                }
            }
            onError {
                (it as java.lang.Throwable).printStackTrace()
                view.getDataEnd()
                view.showError(msg = it.message ?: it.toString())
            }
        }
    }

    fun getAnswerList(page: Int) {
        execute(UberApi.getInstance().create(DynamicService::class.java).getAnswerList(page), view) {
            onNext {
                if (it.isOk) {
                    // The safe call turns a missing outer or inner data into null, which skips the
                    // view.
                    val list = it.data?.data
                    if (list != null) {
                        view.getQuestionList(list)
                    }
                } else {
                    view.showError(msg = it.msg)
                }
            }
            onError {
                (it as java.lang.Throwable).printStackTrace()
                view.getDataEnd()
                view.showError(msg = it.message ?: it.toString())
            }
        }
    }

    /**
     * success runs only on an ok response; without onError, a transport failure calls no view
     * method.
     */
    fun doPraise(@IntRange(from = 1, to = 4) type: Int, id: Int, success: () -> Unit) {
        execute(UberApi.getInstance().create(DynamicService::class.java).doPraise(type, id), view) {
            onNext {
                if (it.isOk) {
                    success()
                } else {
                    view.showError(msg = it.msg)
                }
            }
        }
    }
}
