/*
 * Sends a new post or an answer to the dynamic service and reports the outcome to the publish
 * screen. Each method creates a service proxy and runs the request through execute bound to the
 * view. It then either reports success with a code that tells the two kinds apart, or hides
 * progress and shows the server's message. Progress is hidden on a rejected response, on an error,
 * and again on completion.
 */
package com.milavex.presenter.dynamic

import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.mvp.BasePresenter
import com.milavex.http.UberApi
import com.milavex.http.service.DynamicService
import com.milavex.module.dynamic.publish.PublishActivity

class PublishPresenter : BasePresenter<PublishActivity>() {

    /**
     * Arguments reach the service in a different order: the image type goes first, then the text,
     * the image and the address.
     */
    fun publishDynamic(info: String, img: String, imgagetype: Int, address: String) {
        UberApi.instance.create(DynamicService::class.java)
                .publishDynamic(imgagetype, info, img, address)
                .execute(view) {
                    onNext {
                        if (it.isOk()) {
                            // Code 1 marks a published post, and progress is left to onComplete.
                            view.publishSuccess(1)

                        } else {
                            view.hideProgress()
                            view.showError(msg = it.msg)

                        }
                    }
                    // Failures hide progress, log the trace and show the user an error
                    // message.
                    onError {
                        view.hideProgress()
                        view.showError(msg = it.message ?: it.toString())
                        (it as java.lang.Throwable).printStackTrace()

                    }
                    onComplete { view.hideProgress() }
                }
    }

    fun publishAnswer(title: String, info: String) {
        UberApi.instance.create(DynamicService::class.java)
                .publishAnswer(title, info)
                .execute(view) {
                    onNext {
                        if (it.isOk()) {
                            // Code 2 marks a published answer.
                            view.publishSuccess(2)
                        } else {
                            view.hideProgress()
                            view.showError(msg = it.msg)
                        }
                    }
                    // Failures hide progress and show an error message.
                    onError {
                        view.hideProgress()
                        view.showError(msg = it.message ?: it.toString())
                    }
                    onComplete { view.hideProgress() }
                }
    }
}
