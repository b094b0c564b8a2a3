package com.milavex.module.friend

import android.view.View
import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.widget.SearchLayout
import com.milavex.http.UberApi
import com.milavex.http.service.ContactService

/**
 * Search box of the member list: search mode shows the result list over the members, and each
 * query clears it and, when not empty, fills it with the matching friends.
 */
class SearchModeSwitchListener(private val activity: ContactListActivityV2) : SearchLayout.ModeSwitchListener {
    private var searchSeq = 0

    override fun isInSearchMode(searchMode: Boolean) {
        activity.mSearchList.visibility = if (searchMode) View.VISIBLE else View.INVISIBLE
    }

    override fun isInSearch(search: String) {
        val seq = ++searchSeq
        activity.mSearchAdapter.dataList.clear()
        activity.mSearchAdapter.notifyDataSetChanged()
        if (search.isNotEmpty()) {
            UberApi.instance.create(ContactService::class.java)
                    .getContactList(search, 2)
                    .execute {
                        onNext {
                            if (seq == searchSeq && it.isOk && !it.data.isNullOrEmpty()) {
                                activity.mSearchAdapter.dataList.addAll(it.data ?: listOf())
                                activity.mSearchAdapter.notifyDataSetChanged()
                            }
                        }
                        onError { }
                    }
        }
    }
}
