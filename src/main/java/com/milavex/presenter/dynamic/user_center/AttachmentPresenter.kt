/*
 * Fetches a user's images and certificates through DynamicService and passes each list to the
 * UserAttachmentFragment view; the two requests are independent.
 */
package com.milavex.presenter.dynamic.user_center

import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.mvp.BasePresenter
import com.milavex.http.UberApi
import com.milavex.http.service.DynamicService
import com.milavex.module.dynamic.userCenter.UserAttachmentFragment

/**
 * 个人附件
 */
class AttachmentPresenter : BasePresenter<UserAttachmentFragment>() {

    fun getUserImageList(userId: Int) {
        // Only an ok payload with non-null nested data reaches the view; any other response is
        // dropped, since no onError is set.
        UberApi.getInstance().create(DynamicService::class.java).getUserImageList(user_id = userId).execute(view) { onNext { payload -> if (payload.isOk) payload.data?.data?.let { view.getUserImageList(it) } } }
    }

    fun getUserCertificateList(userId: Int) {
        UberApi.getInstance().create(DynamicService::class.java).getUserCertificateList(user_id = userId).execute(view) { onNext { payload -> if (payload.isOk) payload.data?.data?.let { view.getUserCertificateList(it) } } }
    }
}
