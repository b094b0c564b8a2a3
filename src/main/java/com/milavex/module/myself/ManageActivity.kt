/*
 * Shows a grouped, letter-indexed list loaded from ContactService.getManageList, with
 * pull-to-refresh, a side letter bar that jumps to groups, and empty and error placeholders.
 * onCreate wires the views and listeners, shows progress and starts the first load. getManageList
 * then hands the response to loadSuccess, loadEmpty or loadFail, which switch visibility between
 * the list, the letter bar and the placeholders. loadSuccess buckets items into A–Z plus "#"
 * groups and appends them to the adapter's dataList, which getPositionForSection then searches by
 * group index.
 */
package com.milavex.module.myself

import android.os.Bundle
import android.view.View
import android.widget.AbsListView
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.LinearLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.uber.baselibrary.common.BaseActivity
import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.util.PinyinUtils
import com.uber.baselibrary.util.SetStatusBarColor
import com.milavex.R
import com.milavex.http.UberApi
import com.milavex.http.UserUtils
import com.milavex.http.service.ContactService
import com.milavex.module.friend.entity.GroupListItem
import com.milavex.module.friend.entity.GroupListItemWithLetter
import com.milavex.module.friend.widget.LetterView
import com.milavex.module.myself.adapter.ManageAdapter

class ManageActivity : BaseActivity() {

    private lateinit var mBack: ImageView

    private lateinit var mRefreshLayout: SmartRefreshLayout

    private lateinit var mTvEmpty: LinearLayout

    private lateinit var mTvError: LinearLayout

    private lateinit var mManageList: ExpandableListView

    private lateinit var mLetterView: LetterView

    private lateinit var mAdapter: ManageAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage)
        SetStatusBarColor(this, R.color.white)
        mBack = this.findViewById(R.id.contact_back)
        mBack.setOnClickListener {
            finish()
        }

        mRefreshLayout = this.findViewById(R.id.refreshLayout)
        mTvEmpty = this.findViewById(R.id.emptyList)
        mTvError = this.findViewById(R.id.netWorkError)
        mManageList = this.findViewById(R.id.manageList)
        mLetterView = this.findViewById(R.id.letterView)
        mLetterView.setTextView(this.findViewById(R.id.dialog))
        mLetterView.setOnTouchingLetterChangedListener(object : LetterView.OnTouchingLetterChangedListener {
            override fun onTouchingLetterChanged(s: String) {
                // A result of -1 means no group matches the touched letter, for example "Q" when
                // no name starts with Q, and the list then stays where it is.
                val position = getPositionForSection(s)
                if (position != -1) {
                    mManageList.setSelectedGroup(position)
                }
            }
        })
        mRefreshLayout.setOnRefreshListener {
            // isRefresh true makes loadSuccess clear the old groups before appending the new ones.
            getManageList(true)
            // The refresh animation ends after 1000 ms, whether or not the request has finished.
            mRefreshLayout.finishRefresh(1000)
        }
        mRefreshLayout.setEnableLoadMore(false)//是否启用上拉加载功能
        mAdapter = ManageAdapter(this)
        mManageList.setAdapter(mAdapter)
        mManageList.setGroupIndicator(null)
        mManageList.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {

            }

            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                val firstVisibleItemView = view.getChildAt(0)
                // Refresh is allowed only at the very top: item 0 is first and its view's top is
                // 0, or there is no child view. Otherwise a downward drag in the middle of the
                // list would start a refresh instead of scrolling.
                if ((firstVisibleItem == 0) && ((firstVisibleItemView == null) || (firstVisibleItemView.top == 0))) {
                    mRefreshLayout.setEnabled(true)
                } else {
                    mRefreshLayout.setEnabled(false)
                }
            }

        })
        mAdapter.setOnQualifyListener(object : ManageAdapter.QualifyListener {
            override fun changeQualify(team_id: Int, onSuccess: () -> Unit) {
                // Progress is hidden on both success and error, but the adapter's onSuccess runs
                // only when the response isOk.
                showProgress()
                UberApi.getInstance().create(ContactService::class.java)
                        .changeQualify(team_id
                        ).execute {
                    onNext {
                        hideProgress()
                        if (it.isOk) {
                            onSuccess()
                        }
                    }
                    onError {
                        hideProgress()
                    }
                }
            }
        })
        // This is the state before the first load, and isRefresh is false because dataList is
        // still empty.
        showProgress()
        mManageList.visibility = View.VISIBLE
        mTvEmpty.visibility = View.GONE
        mTvError.visibility = View.GONE
        getManageList(false)
    }

    /**
     * A linear search over the adapter's groups by substring match. For groups [A, C, #], section
     * "C" returns 1, which is used as a group index for setSelectedGroup.
     */
    private fun getPositionForSection(section: String): Int {
        val count = mAdapter.dataList.size
        for (index in 0 until count) {
            var sortStr = mAdapter.dataList[index].sortLetter
            if (sortStr == null) {
                sortStr = ""
            }
            val firstChar = sortStr
            if (firstChar.contains(section)) {
                return index
            }
        }
        return -1
    }

    private fun getManageList(isRefresh: Boolean) {
        UberApi.getInstance().create(ContactService::class.java)
                .getManageList(3, UserUtils.getUser()?.id ?: 0).execute {
            onNext {
                hideProgress()
                if (it.isOk) {
                    val listData = it.data
                    // When the response isOk but data is null, only the progress is hidden and the
                    // views stay as they are.
                    if (listData != null) {
                        if (listData.isEmpty()) {
                            loadEmpty()
                        } else {
                            loadSuccess(listData, isRefresh)
                        }
                    }

                } else {
                    loadFail()
                }
            }
            onError {
                loadFail()
            }
        }
    }

    fun loadSuccess(list: List<GroupListItem>, isRefresh: Boolean) {
        if (isRefresh) {
            mAdapter.dataList.clear()
        }
        val sortList = ArrayList<GroupListItemWithLetter>()
        // 'A' + i gives the buckets "A" through "Z" at indices 0–25, and "#" follows at index 26.
        for (i in 0 until 26) {
            val item = GroupListItemWithLetter()
            val letter = 'A' + i
            item.sortLetter = letter.toString()
            item.list = (ArrayList())
            sortList.add(item)
        }
        val otherItem = GroupListItemWithLetter()
        otherItem.sortLetter = "#"
        otherItem.list = (ArrayList())
        sortList.add(otherItem)
        for (item in list) {
            val name = item.name
            // Items with a null or empty name are skipped and never shown.
            if (name == null || name.isEmpty()) {
                continue
            }
            // The key is the uppercased first character of the name's pinyin, so a name whose
            // pinyin starts with "zhang" gives "Z". Digits or symbols match no bucket.
            val letter = PinyinUtils.getPingYin(item.name).substring(0, 1).toUpperCase()
            // The sortLetters are distinct, so matched holds at most one index.
            val matched = sortList.indices
                    .filter { sortList[it].sortLetter == letter }
            // Names not starting with a letter go into the "#" group
            if (matched.isEmpty()) {
                otherItem.list?.add(item)
            } else {
                matched.forEach {
                    sortList[it].list?.add(item)
                }
            }
        }
        // Walking backwards keeps removeAt from shifting indices that are still to be visited.
        for (j in sortList.size - 1 downTo 0) {
            if (sortList[j].list?.size == 0) {
                sortList.removeAt(j)
            }
        }
        hideProgress()
        // Without a refresh, the groups are appended after any groups already in dataList.
        mAdapter.dataList.addAll(sortList)
        mAdapter.notifyDataSetChanged()
        val groupCount = mAdapter.dataList.size
        // Every group is expanded after the adapter is notified, so that the new group count is
        // known.
        for (i in 0 until groupCount) {
            mManageList.expandGroup(i)
        }
        // Returning true consumes group clicks, so tapping a header cannot collapse its group.
        mManageList.setOnGroupClickListener { _, _, _, _ ->

            true
        }
        mManageList.visibility = View.VISIBLE
        mLetterView.visibility = View.VISIBLE
        mTvEmpty.visibility = View.GONE
        mTvError.visibility = View.GONE
    }

    /**
     * An empty reply clears the groups loaded earlier and shows the empty placeholder.
     */
    fun loadEmpty() {
        hideProgress()
        mAdapter.dataList.clear()
        mAdapter.notifyDataSetChanged()
        mManageList.visibility = View.GONE
        mLetterView.visibility = View.GONE
        mTvEmpty.visibility = View.VISIBLE
        mTvError.visibility = View.GONE
    }

    /**
     * On a failed refresh with data already loaded, the old list stays and the error view is not
     * shown.
     */
    fun loadFail() {
        hideProgress()
        if (mAdapter.dataList.isEmpty()) {
            mManageList.visibility = View.GONE
            mLetterView.visibility = View.GONE
            mTvEmpty.visibility = View.GONE
            mTvError.visibility = View.VISIBLE
        }
    }
}
