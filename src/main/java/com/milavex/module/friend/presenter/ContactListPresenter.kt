/*
 * Presenter that sends contact-service requests and passes each result either to the attached
 * contact list screen or to callbacks the caller supplies. Each method creates the service, calls
 * one endpoint, and handles the reply in onNext and onError blocks. A reply counts as success only
 * when isOk() holds.
 */
package com.milavex.module.friend.presenter

import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.mvp.BasePresenter
import com.milavex.http.UberApi
import com.milavex.http.service.ContactService
import com.milavex.module.friend.ContactListActivity
import com.milavex.module.friend.entity.AssessItem

class ContactListPresenter : BasePresenter<ContactListActivity>() {
    fun getCotactList(team_id: Int, team_type: Int, isRefresh: Boolean) {
        // Team type 2 sends a null team id. For example, team_id 7 with team_type 2 sends (null,
        // 2).
        UberApi.instance.create(ContactService::class.java).getGroupMemberList(if (team_type == 2) null else team_id, team_type).execute {
            onNext {
                if (it.isOk()) {
                    // Null or empty data goes to loadEmpty, so loadSuccess only ever gets a
                    // non-empty list, with isRefresh passed through unchanged.
                    if (it.data.isNullOrEmpty()) view.loadEmpty()
                    else it.data?.let { it1 -> (view as ContactListActivity).loadSuccess(it1, isRefresh) }
                } else view.loadFail()
            }
            // A request error and a non-ok reply both end in loadFail.
            onError {
                view.loadFail()
            }
        }


    }

    fun getFriendList() {
        UberApi.instance.create(ContactService::class.java).getFriendList().execute {
            onNext {

            }
            onError {

            }
        }
    }

    fun editProtect(team_id: Int, user_id: Int, add_money: Int, host_money: Int, onSuccess: () -> Unit, onFail: () -> Unit) {
        UberApi.instance.create(ContactService::class.java).editProtect(team_id, user_id, add_money, host_money).execute {
            // A non-ok reply and a request error both call onFail, so callers handle both cases in
            // one place.
            onNext {
                if (it.isOk()) {
                    onSuccess()
                } else {
                    onFail()
                }
            }
            onError {
                onFail()
            }
        }
    }

    fun getAssess(onSuccess: (List<AssessItem>) -> Unit) {
        UberApi.instance.create(ContactService::class.java).getAssessList().execute {
            // onSuccess runs only for an ok reply with a non-empty list. Null, empty, non-ok or
            // failed results call nothing.
            onNext {
                if (it.isOk()) {
                    it.data?.let {
                        if (it.isNotEmpty()) {
                            onSuccess(it)
                        }
                    }
                }
            }
            onError {

            }
        }
    }

    fun submitCommit(user_id: Int, team_id: Int, info: String, tag_id: String, onSuccess: () -> Unit, onFail: () -> Unit) {
        // The second argument is always 1 here, whatever the caller passes.
        UberApi.instance.create(ContactService::class.java).submitComment(user_id, 1, team_id, info, tag_id).execute {
            onNext {
                if (it.isOk()) {
                    onSuccess()
                } else {
                    onFail()
                }
            }
            onError {
                onFail()
            }
        }
    }
}
