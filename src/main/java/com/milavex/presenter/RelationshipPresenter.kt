package com.milavex.presenter

import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.mvp.BasePresenter
import com.milavex.http.UberApi
import com.milavex.http.service.OtherService
import com.milavex.module.PeopleRelationshipActivity

/**
 * Loads the common friends of the viewed user for PeopleRelationshipActivity; the view is only
 * called when the response is OK and carries data.
 */
class RelationshipPresenter : BasePresenter<PeopleRelationshipActivity>() {

    fun getRelationship(userId: Int) {
        UberApi.instance.create(OtherService::class.java).getRelationship(userId).execute(view) {
            onNext { payload ->
                if (payload.isOk) {
                    payload.data?.let { view.getRelationship(it) }
                }
            }
        }
    }
}
