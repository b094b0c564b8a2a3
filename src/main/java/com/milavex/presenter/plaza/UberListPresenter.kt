/*
 * Loads list screens for UberListActivity through UberApi service calls and hands the results to
 * the view. getAllUberList chooses the request from is_iden_pass and replaces the view's list with
 * loadData, while getLoadUberList adds the next page with addData. Every request reacts only
 * inside onNext, and only when isOk is true; a response that is not ok changes nothing on screen,
 * except in addFriend, which passes it to its error callback.
 */
package com.milavex.presenter.plaza

import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.mvp.BasePresenter
import com.milavex.http.Payload
import com.milavex.http.UberApi
import com.milavex.http.UserUtils
import com.milavex.http.service.ContactService
import com.milavex.http.service.PlazaService
import com.milavex.module.plaza.UberListActivity

class UberListPresenter : BasePresenter<UberListActivity>() {

    // is_iden_pass picks the list: 3 teams, 4 organizations, 5 teams of org_id, otherwise persons
    fun getAllUberList(
        page: Int,
        searchStr: String? = null,
        task_type_id: Int? = null,
        is_iden_pass: Int? = null,
        org_id: Int? = null,
    ) {
        if (is_iden_pass == 3) {
            // Teams ask for 100 per page instead of the default 20 of getAllTeamList, so one call
            // fills a larger first screen.
            getAllTeamList(page, 100)
        } else if (is_iden_pass == 4) {
            UberApi.instance.create(PlazaService::class.java)
                .getOrgList()
                .execute(view = view) {

                    onNext {
                        if (isOk) {
                            data?.let {
                                view.loadData(it)
                            }
                        }
                    }
                }
        } else if (is_iden_pass == 5) {
            // With a null org_id no request is made and the view keeps its current list.
            org_id?.let {
                UberApi.instance.create(ContactService::class.java)
                    .getOrgDetail(
                        org_id = it,
                    )
                    .execute {

                        onNext {
                            if (isOk) {
                                // Only the team list inside the organization detail is shown; a
                                // null team leaves the view unchanged.
                                data!!.team?.let {
                                    view.loadData(it)
                                }
                            }
                        }
                    }
            }
        } else {
            // is_iden_pass is sent unchanged to the server, including null and any value other
            // than 3, 4 or 5.
            UberApi.instance.create(PlazaService::class.java).getMilaVexList(
                page = page,
                search = searchStr,
                task_type_id = task_type_id,
                is_iden_pass = is_iden_pass,
            ).execute(
                view = view,
            ) {

                onNext {
                    if (isOk) {
                        // The response wraps a paged object whose own data field holds the rows,
                        // so both levels must be non-null before loading.
                        data?.let { payload ->
                            payload.data?.let { data ->
                                view.loadData(data)
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Only the team branch of getAllUberList calls this, and it always passes 100, so the default
     * of 20 goes unused in this presenter.
     */
    private fun getAllTeamList(
        page: Int,
        pageSize: Int = 20
    ) {
        UberApi.instance.create(PlazaService::class.java).getTeamlist(
            page = page,
            page_size = pageSize,
        ).execute(
            view = view,
        ) {

            onNext {
                if (isOk) {
                    data?.let {
                        view.loadData(it)
                    }
                }
            }
        }
    }

    /**
     * Always requests the person list, whatever is_iden_pass is, so further pages of teams or
     * organizations cannot be added through this method.
     */
    fun getLoadUberList(
        page: Int,
        searchStr: String? = null,
        task_type_id: Int? = null,
        is_iden_pass: Int? = null,
    ) {
        UberApi.instance.create(PlazaService::class.java).getMilaVexList(
            page = page,
            search = searchStr,
            task_type_id = task_type_id,
            is_iden_pass = is_iden_pass,
        ).execute(
            view = view
        ) {
            onNext {
                if (isOk) {
                    data?.let { payload ->
                        payload.data?.let { data ->
                            view.addData(data)
                        }
                    }
                }
            }
        }
    }

    fun addFriend(
        userId: Int,
        block: () -> Unit,
        error: (payload: Payload<Any?>) -> Unit
    ) {
        // With no logged-in user no request is sent and neither block nor error is called.
        UserUtils.user?.let { user ->
            UberApi.instance.create(PlazaService::class.java).addFriend(
                user_id = userId,
                owner_id = user.id,
                form_type = 6,
            )
                .execute(
                    view = view,
                ) {
                    onNext {
                        if (isOk) {
                            block()
                        } else {
                            // The whole payload goes to the caller, so it can read the server's
                            // reply.
                            error(this)
                        }
                    }
                }
        }
    }
}
