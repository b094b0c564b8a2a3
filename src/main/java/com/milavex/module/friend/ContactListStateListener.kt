package com.milavex.module.friend

import com.uber.baselibrary.expansion.execute
import com.milavex.http.UberApi
import com.milavex.http.service.ContactService
import com.milavex.module.friend.adapter.ContactListAdapter
import com.milavex.widget.SwitchView

/**
 * Switch on a row of the friends list (team_type 2). The adapter has already moved the switch;
 * each toggle flips the friend's secret flag on the server, and a refused or failed request puts
 * the switch back.
 */
class ContactListStateListener : ContactListAdapter.OnStateListener {
    override fun toggleToOff(view: SwitchView, user_id: Int) {
        changeSecret(view, user_id)
    }

    override fun toggleToOn(view: SwitchView, user_id: Int) {
        changeSecret(view, user_id)
    }

    private fun changeSecret(view: SwitchView, user_id: Int) {
        val shown = view.isOpened
        UberApi.instance.create(ContactService::class.java)
                .changeSecret(user_id)
                .execute {
                    onNext {
                        if (!it.isOk) view.isOpened = !shown
                    }
                    onError { view.isOpened = !shown }
                }
    }
}
