/*
 * Runs a search screen whose behaviour is chosen by an integer search type carried in the
 * launching intent. doSearch maps that type to a SearchPresenter query, and a click on a result
 * opens a screen picked by the same type. Result rows are built from a holder class also passed in
 * the intent: two holder classes are built directly and any other is created by reflection.
 * searchSuccess takes a result list and its key, saves the key to a per-type MMKV string set, and
 * swaps the history panel for the results. getSearchHistory reloads that set into a flex-wrapped
 * row of tappable keys, and it must run before searchSuccess or the clear dialog touch keySet.
 */
package com.milavex.module.plaza

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.flexbox.FlexboxLayoutManager
import com.lxj.androidktx.core.gone
import com.lxj.androidktx.core.mmkv
import com.lxj.androidktx.core.visible
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.search.model.MsgIndexRecord
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.uber.baselibrary.common.BaseActivity
import com.uber.baselibrary.expansion.extraDelegate
import com.uber.baselibrary.expansion.setVisible
import com.uber.baselibrary.util.SetStatusBarColor
import com.uber.baselibrary.util.closeInput
import com.uber.baselibrary.widget.RecyclerAdapter
import com.uber.baselibrary.widget.RecyclerHolder
import com.uber.baselibrary.widget.ToolbarSearch
import com.milavex.R
import com.milavex.bean.message.FriendRequest
import com.milavex.bean.plaza.Data
import com.milavex.bean.plaza.SeniorityData
import com.milavex.module.dynamic.userCenter.UserCenterActivity
import com.milavex.module.message.ApplyHolder
import com.milavex.presenter.SearchPresenter

import kotlin.properties.Delegates

/**
 * Shared search screen. The search type passed in the intent selects which
 * presenter query runs and what a click on a result opens; search keys are
 * kept per search type as history.
 */
class SearchActivity<T, E : RecyclerHolder<T>> : BaseActivity() {
    companion object {
        private const val SEARCH_HOLDER = "search_holder"
        private const val ITEM_LAYOUT = "result_item_layout"
        private const val SEARCH_TYPE = "search_type"
        private const val SEARCH_USER_ID = "search_user_id"

         /**
          * All four values go in as extras. The holder Class is stored as a Serializable and read
          * back in onCreate with getSerializableExtra.
          */
         fun <T, E : RecyclerHolder<T>> startSearch(
            context: Context,
            searchType: Int,
            searchHolder: Class<E>,
            @LayoutRes resultItemLayout: Int,
             searchUserId: Int? = null

        ) {
            val intent = Intent(context, SearchActivity::class.java)
            intent.putExtra(SEARCH_TYPE, searchType)
            intent.putExtra(SEARCH_HOLDER, searchHolder)
            intent.putExtra(ITEM_LAYOUT, resultItemLayout)
            intent.putExtra(SEARCH_USER_ID, searchUserId)
            context.startActivity(intent)
        }
    }

    /**
     * initResultList compares this class with ApplyHolder and UberListHolder. Any other class must
     * have a constructor taking a single View, because that constructor is what gets called by
     * reflection.
     */
    var searchHolder: Class<E>? = null
    var searchKey: String = ""

    // Changing the page repeats the search for the current key
    var page: Int by Delegates.observable(1) { property, oldValue, newValue ->
        if (searchKey.isNotEmpty())
            doSearch(searchKey)
    }

    /**
     * These read the extras written by startSearch, with 0 given as the default.
     */
    var searchType by extraDelegate(SEARCH_TYPE, 0)
    var searchItemLayout by extraDelegate(ITEM_LAYOUT, 0)
    var searchUserId by extraDelegate(SEARCH_USER_ID, 0)

    val presenter by lazy {
        SearchPresenter<T, E>(this)
    }
    lateinit var resultAdapter: RecyclerAdapter<T>
    private lateinit var historyKeyAdapter: RecyclerAdapter<String>
    private lateinit var keySet: MutableSet<String>
    /**
     * This is the history storage prefix, and the search type is appended to it. For example, type
     * 5 stores its keys under "SearchTypeKey5", so each search type keeps a separate history.
     */
    val SearchTypeKey = "SearchTypeKey"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        findViewById<ConstraintLayout>(R.id.item_searchType).gone()
        SetStatusBarColor(this, R.color.white)
        searchHolder = intent.getSerializableExtra(SEARCH_HOLDER) as Class<E>
        historyKeyAdapter = RecyclerAdapter<String>(this@SearchActivity) { view, p, _ ->
            object : RecyclerHolder<String>(view.getView(R.layout.item_search_history_key, p)) {
                override fun setData(view: View, data: String, position: Int) {
                    view.findViewById<TextView>(R.id.keyTv).text = data
                }

            }
        }
        // Tapping a history key searches for it directly without assigning the searchKey field. As
        // a result, page-triggered searches still use the last typed key.
        historyKeyAdapter.setOnItemClick { _, i ->
            doSearch(searchKey = historyKeyAdapter.dataList[i])
        }
        findViewById<RecyclerView>(R.id.historyKey).apply {
            layoutManager = FlexboxLayoutManager(this@SearchActivity)
            adapter = historyKeyAdapter
        }

        initResultList()

        // This call has to follow the historyKeyAdapter setup because it may refresh that adapter.
        // It also initialises keySet, which the clear dialog and searchSuccess both use.
        getSearchHistory()
        findViewById<ToolbarSearch>(R.id.searchView)
            .doSearch = { key ->
                searchKey = key
                doSearch(searchKey)
            }
        findViewById<TextView>(R.id.searchCancel).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.clearHistory).setOnClickListener {
            val dialog = MaterialDialog(this@SearchActivity)
            dialog.message(text = "确认删除全部历史记录？")
            // Confirming empties keySet and writes the empty set back under this type's key. The
            // reload then shows the empty-history placeholder.
            dialog.positiveButton(text = "确定") {
                keySet.clear()
                dialog.mmkv().putStringSet(SearchTypeKey + searchType, keySet)
                getSearchHistory()
                dialog.dismiss()
            }
            dialog.negativeButton(text = "取消") {
                dialog.dismiss()
            }
            dialog.show()
        }
    }

    private fun initResultList() {
        // The holder is chosen by class. ApplyHolder gets the invite layout plus this activity,
        // UberListHolder gets its own layout and 1, and any other class gets the layout id from
        // the intent through its View constructor.
        resultAdapter = RecyclerAdapter<T>(this@SearchActivity) { view, p, i ->
            when {
                searchHolder == ApplyHolder::class.java -> {
                    ApplyHolder(view.getView(R.layout.item_invite_list, p), this) as RecyclerHolder<T>
                }
                searchHolder == UberListHolder::class.java -> UberListHolder(view.getView(R.layout.item_uber_person_list, p), 1) as RecyclerHolder<T>
                else -> searchHolder!!.getDeclaredConstructor(View::class.java).newInstance(view.getView(searchItemLayout, p))
            }
        }
        // A row is read according to the search type. Types 1, 2, 3, 7 and 9 have no branch, so
        // clicking their rows does nothing. Each cast assumes the list holds that type's model
        // class.
        resultAdapter.setOnItemClick { _, i ->
            when (searchType) {
                SearchType.Message -> {
                    val record = (resultAdapter.dataList[i] as MsgIndexRecord)
                    // Only P2P and Team sessions open a chat; any other session type is ignored.
                    if (record.sessionType == SessionTypeEnum.P2P) {
                        NimUIKit.startP2PSession(this, record.sessionId)
                    } else if (record.sessionType == SessionTypeEnum.Team) {
                        NimUIKit.startTeamSession(this, record.sessionId)

                    }
                }
                SearchType.UberList -> {
                    val userId = (resultAdapter.dataList[i] as SeniorityData).user_id
                    UserCenterActivity.startActivity(this, userId)
                }
                SearchType.TaskList -> {
                    val taskId = (resultAdapter.dataList[i] as Data).id
                    TaskDetailsActivityBuilder.builder(taskId)
                        .start(this)
                }
                SearchType.NewFriend -> {
                    val result = resultAdapter.dataList[i] as FriendRequest
                    result.run {
                        // A null user_id opens the user centre with 0.
                        UserCenterActivity.startActivity(this@SearchActivity, user_id ?: 0)
                    }
                }
            }
        }
        findViewById<RecyclerView>(R.id.resultList).apply {
            layoutManager = LinearLayoutManager(this@SearchActivity)
            adapter = resultAdapter
        }
    }

    /**
     * The set is re-read from MMKV on every call, and a missing entry yields an empty set. When
     * the set is empty, the adapter is not refreshed and stays hidden behind the placeholder.
     */
    fun getSearchHistory() {
        keySet = mmkv().getStringSet(SearchTypeKey + searchType, mutableSetOf())
        findViewById<RecyclerView>(R.id.historyKey).setVisible(keySet.isNotEmpty())
        findViewById<LinearLayout>(R.id.emptyHistory).setVisible(keySet.isEmpty())
        if (keySet.isNotEmpty())
            historyKeyAdapter.refreshData(dataSet = keySet.toList())
    }

    /**
     * Types 1 and 2 share searchDynamic, passing 2 and 1 respectively as its second argument.
     * Types 4, 7 and 9 send no page, and an unknown type runs nothing.
     */
    fun doSearch(searchKey: String) {
        when (searchType) {
            SearchType.Dynamic -> presenter.searchDynamic(page, 2, searchKey)
            SearchType.Detection -> presenter.searchDynamic(page, 1, searchKey)
            SearchType.Answer -> presenter.searchAnswer(page,searchKey)
            SearchType.Message -> presenter.searchMessage(searchKey)
            SearchType.UberList -> presenter.searchUberList(page,searchKey)
            SearchType.TaskList -> presenter.searchTaskList(page,searchKey)
            SearchType.UserGroup -> presenter.searchGroupList(searchKey,searchUserId)
            SearchType.NewFriend -> presenter.searchNewFriend(page,searchKey)
            SearchType.Teams -> presenter.searchUberTeam(searchKey)
        }
    }

    fun searchSuccess(result: List<T>, searchKey: String) {
        //找乌伯推荐为搜索类型时，特殊处理，出现这一栏再显示，否则没有搜索结果也有这一栏
        if (searchType == SearchType.Teams) {
            findViewById<ConstraintLayout>(R.id.item_searchType).visible()
        }
        closeInput(this, findViewById<ToolbarSearch>(R.id.searchView))
        // The key is saved before the results are shown, even when the list is empty. Because
        // keySet is a set, repeating a search stores the key only once.
        keySet.add(searchKey)
        mmkv().putStringSet(SearchTypeKey + searchType, keySet)
        System.out.print(result)
        resultAdapter.refreshData(result)
        // The history panel is hidden in favour of the refresh layout. Inside it, an empty result
        // shows the empty/error frame instead of the list.
        findViewById<SmartRefreshLayout>(R.id.refresh).visible()
        findViewById<ConstraintLayout>(R.id.searchHistory).gone()
        findViewById<RecyclerView>(R.id.resultList).setVisible(result.isNotEmpty())
        findViewById<FrameLayout>(R.id.layout_empty_error).setVisible(result.isEmpty())
    }

    /**
     * Leaving the screen hides the soft keyboard from the search field.
     */
    override fun onPause() {
        super.onPause()
        closeInput(this, findViewById<ToolbarSearch>(R.id.searchView))
    }
}
