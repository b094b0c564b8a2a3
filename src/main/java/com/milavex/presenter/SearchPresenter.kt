/*
 * Runs keyword searches for the search screen against several remote list endpoints and the chat
 * SDK's full-text message index. Each method reports matches back through the screen's
 * searchSuccess, together with the keyword. The methods are independent of each other, and the
 * screen picks which one to call. Network calls go through execute(view), and the code here acts
 * only on isOk payloads. The message search is the one method that also changes views directly to
 * show an empty state.
 */
package com.milavex.presenter

import android.widget.FrameLayout
import androidx.annotation.IntRange
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.lxj.androidktx.core.gone
import com.lxj.androidktx.core.visible
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.lucene.LuceneService
import com.netease.nimlib.sdk.search.model.MsgIndexRecord
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.expansion.setVisible
import com.uber.baselibrary.widget.RecyclerHolder
import com.milavex.R
import com.milavex.http.UberApi
import com.milavex.http.service.ContactService
import com.milavex.http.service.DynamicService
import com.milavex.http.service.OtherService
import com.milavex.http.service.PlazaService
import com.milavex.module.plaza.SearchActivity

/**
 * T is the item type shown by the screen and E is its row holder. Each result list is cast
 * unchecked to List<T>, so the caller must pick a T that matches the kind of search it runs.
 * Because of type erasure, a mismatch does not fail at the cast. It only surfaces later, when an
 * element is used as T.
 */
class SearchPresenter<T, E : RecyclerHolder<T>>(val view: SearchActivity<T, E>) {

    // 搜索动态
    fun searchDynamic(page: Int, @IntRange(from = 1, to = 2) type: Int, searchKey: String) {
        // type is sent as is_find, and the annotation restricts it to 1 or 2.
        UberApi.instance.create(DynamicService::class.java).getDynamicList(
            page,
            is_find = type,
            search = searchKey
        ).execute(view) {
            onNext { payload ->
                if (payload.isOk) {
                    // The list sits inside a page wrapper. If either level is null, searchSuccess
                    // is not called. An empty list is still passed on.
                    payload.data?.data?.let { list ->
                        view.searchSuccess(list as List<T>, searchKey)
                    }
                }
            }
        }
    }

    // 搜索悬赏
    fun searchAnswer(page: Int, searchKey: String) {
        UberApi.instance.create(DynamicService::class.java).getAnswerList(
            page,
            search = searchKey
        ).execute(view) {
            onNext { payload ->
                if (payload.isOk) {
                    payload.data?.data?.let { list ->
                        view.searchSuccess(list as List<T>, searchKey)
                    }
                }
            }
        }
    }

    // 搜索聊天记录
    fun searchMessage(searchKey: String) {
        // Searches every session at once, with a fixed limit of 20 records and no paging.
        NIMClient.getService(LuceneService::class.java).searchAllSession(searchKey, 20)
            .setCallback(object : RequestCallbackWrapper<List<MsgIndexRecord>>() {
                override fun onResult(
                    code: Int,
                    result: List<MsgIndexRecord>?,
                    exception: Throwable?
                ) {
                    // code and exception are not checked, so a failed query with a null result
                    // shows the same empty state as no matches: the refresh area is visible, the
                    // history panel is hidden, the list is hidden and the empty/error layout is
                    // shown.
                    if (result == null || result.isEmpty()) {
                        view.findViewById<SmartRefreshLayout>(R.id.refresh).visible()
                        view.findViewById<ConstraintLayout>(R.id.searchHistory).gone()
                        view.findViewById<RecyclerView>(R.id.resultList).setVisible(false)
                        view.findViewById<FrameLayout>(R.id.layout_empty_error)
                            .setVisible(true)
                    } else {
                        view.searchSuccess(result as List<T>, searchKey)
                    }
                }
            })
    }

    // 搜索出票人列表
    fun searchUberList(page: Int, searchKey: String) {
        UberApi.instance.create(PlazaService::class.java).getMilaVexList(
            page,
            search = searchKey
        ).execute(view) {
            onNext { payload ->
                if (payload.isOk) {
                    payload.data?.data?.let { list ->
                        view.searchSuccess(list as List<T>, searchKey)
                    }
                }
            }
        }
    }

    // 搜索车队
    fun searchUberTeam(searchKey: String) {
        // The keyword is sent directly. Here payload.data is the list itself, with no page
        // wrapper.
        UberApi.instance.create(ContactService::class.java).getTeamGroup(searchKey).execute(view) {
            onNext { payload ->
                if (payload.isOk) {
                    payload.data?.let { list ->
                        view.searchSuccess(list as List<T>, searchKey)
                    }
                }
            }
        }
    }

    // 搜索任务
    fun searchTaskList(page: Int, searchKey: String) {
        // The request takes no keyword, so the page is filtered here by title or description.
        UberApi.instance.create(PlazaService::class.java).getTaskList(page).execute(view) {
            onNext { payload ->
                if (payload.isOk) {
                    // The filter only sees the one page just fetched, and contains is
                    // case-sensitive. For example, key "Box" does not match the title "box". A
                    // page with no matches still reaches searchSuccess as an empty list.
                    payload.data?.data?.filter {
                        it.title?.contains(searchKey) == true || it.info?.contains(searchKey) == true
                    }?.let { list ->
                        view.searchSuccess(list as List<T>, searchKey)
                    }
                }
            }
        }
    }

    // 搜索群组
    fun searchGroupList(searchKey: String, searchUserId: Int) {
        // Always requests page 1. The keyword is neither sent nor used to filter, so it only
        // travels along to searchSuccess.
        UberApi.instance.create(ContactService::class.java).getGroupList(
            1,
            searchUserId
        ).execute(view) {
            onNext { payload ->
                if (payload.isOk) {
                    payload.data?.let { list ->
                        view.searchSuccess(list as List<T>, searchKey)
                    }
                }
            }
        }
    }

    // 搜索新的朋友
    fun searchNewFriend(page: Int, searchKey: String) {
        // is_agree is fixed at 2 for this request list. The request takes no keyword, so the page
        // is filtered here by name or phone.
        UberApi.instance.create(OtherService::class.java).friendRequestsList(
            page, is_agree = 2
        ).execute(view) {
            onNext { payload ->
                if (payload.isOk) {
                    // A null user_name or mobile never matches, and the same one-page,
                    // case-sensitive rules as the task filter apply.
                    payload.data?.data?.filter {
                        it.user_name?.contains(searchKey) == true || it.mobile?.contains(searchKey) == true
                    }?.let { list ->
                        view.searchSuccess(list as List<T>, searchKey)
                    }
                }
            }
        }
    }

}
