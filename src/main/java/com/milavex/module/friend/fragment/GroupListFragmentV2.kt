/*
 * Shows a user's groups in a pull-to-refresh expandable list, bucketed into A–Z and "#" sections
 * by the first pinyin letter of each name, with a letter bar that jumps to a section.
 * onViewCreated reads the arguments, wires the views and listeners, and starts the first load.
 * getGroupList picks a request by group_type and hands the reply to loadSuccess, loadEmpty or
 * loadFail, which rebuild the adapter's sections and toggle the list, empty and error views. While
 * the view exists, the fragment observes quit and group-icon events and patches the loaded
 * sections in place.
 */
package com.milavex.module.friend.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AbsListView
import android.widget.ExpandableListView
import android.widget.LinearLayout
import android.widget.TextView
import com.netease.nim.uikit.api.NimUIKit
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.uber.baselibrary.common.BaseFragment
import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.expansion.otherwise
import com.uber.baselibrary.expansion.whit
import com.uber.baselibrary.util.PinyinUtils
import com.milavex.ProxyFactory
import com.milavex.R
import com.milavex.http.UberApi
import com.milavex.http.UserUtils
import com.milavex.http.service.ContactService
import com.milavex.module.friend.ContactListActivityV2
import com.milavex.module.friend.GroupIconObservable
import com.milavex.module.friend.QuitObservable
import com.milavex.module.friend.adapter.GroupListAdapter
import com.milavex.module.friend.entity.GroupListItem
import com.milavex.module.friend.entity.GroupListItemWithLetter
import com.milavex.module.friend.widget.LetterView
import java.util.Observable
import java.util.Observer

class GroupListFragmentV2 : BaseFragment(), Observer {

    private var group_type = 0
    private lateinit var mContext: Context
    private lateinit var mAdapter: GroupListAdapter
    private lateinit var mRefreshLayout: SmartRefreshLayout
    private lateinit var mGroupList: ExpandableListView
    private lateinit var mTvEmpty: LinearLayout
    private lateinit var mTvError: LinearLayout
    private var userId: Int = 0

    private lateinit var mLetterView: LetterView

    companion object {

        /**
         * A null userId is stored as 0, which the click handler treats as "use the current user".
         * isRemove switches child clicks from opening a group to returning its id.
         */
        fun newInstance(group_type: Int, userId: Int? = UserUtils.getUser()?.id,
                        isRemove: Boolean? = false): GroupListFragmentV2 {
            val fragment = GroupListFragmentV2()
            val bundle = Bundle()
            bundle.putInt("key_group_type", group_type)
            bundle.putInt("key_user_id", userId ?: 0)
            bundle.putBoolean("key_remove", isRemove ?: false)
            fragment.arguments = bundle
            return fragment
        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        mContext = context
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ProxyFactory.getQuitObservable().addObserver(this)
        ProxyFactory.getGroupIconObservable().addObserver(this)

        // Bundle.getInt returns 0 for a missing key, so the fallback of 1 applies only when there
        // are no arguments at all.
        group_type = arguments?.getInt("key_group_type") ?: 1
        userId = arguments?.getInt("key_user_id", 0) ?: 0

        mGroupList = view.findViewById(R.id.orderList)
        mRefreshLayout = view.findViewById(R.id.refreshLayout)
        mTvEmpty = view.findViewById(R.id.emptyList)
        mTvError = view.findViewById(R.id.netWorkError)

        mLetterView = view.findViewById<LetterView>(R.id.letterView)
        mLetterView?.setTextView(view.findViewById<TextView>(R.id.dialog))
        mLetterView?.setOnTouchingLetterChangedListener(object : LetterView.OnTouchingLetterChangedListener {

            override fun onTouchingLetterChanged(s: String) {

                // The position is a section (group) index in the adapter, not a row index.
                val position = getPositionForSection(s)
                if (position != -1) {
                    mGroupList.setSelectedGroup(position)
                }

            }

        })

        // A refresh passes true so loadSuccess clears the old sections before adding the new ones.
        mRefreshLayout.setOnRefreshListener {

            getGroupList(true)

            mRefreshLayout.finishRefresh(1000)  //模拟刷新效果

        }

        mRefreshLayout.setEnableLoadMore(false)

        mAdapter = GroupListAdapter(mContext)
        mGroupList.setAdapter(mAdapter)
        // Passing null hides the expand/collapse arrow on section headers.
        mGroupList.setGroupIndicator(null)

        // groupPosition selects the letter section and childPosition selects the group inside it.
        mGroupList.setOnChildClickListener { parent, v, groupPosition, childPosition, id ->

            val dataList = mAdapter.dataList?.get(groupPosition) as GroupListItemWithLetter

            val groupListItem = dataList.list?.get(childPosition)

            // In remove mode, the chosen group's id goes back to the calling activity as
            // "ret_data", and the activity closes. This relies on mContext being an Activity.
            if (arguments?.getBoolean("key_remove", false) == true) {

                val data = Intent()
                data.putExtra("ret_data", groupListItem?.id ?: 0)
                (mContext as Activity).setResult(Activity.RESULT_OK, data)
                (mContext as Activity).finish()

            } else {

                val intent = Intent(mContext, ContactListActivityV2::class.java)

                if (group_type == 1) {

                    intent.putExtra("team_type", 1)
                    intent.putExtra("KEY_CONTACT_TITLE", groupListItem?.name)
                    intent.putExtra("team_id", groupListItem?.id ?: 0)
                    // 0 means no user id was passed in, so the current user is used. The !! throws
                    // if no user is logged in.
                    if (userId == 0) {
                        userId = UserUtils.getUser()!!.id
                    }

                    intent.putExtra("ISME", 1)
                    intent.putExtra("user_from_id", userId)
                    startActivity(intent)

                } else if (group_type == 3) {

                    intent.putExtra("team_type", 3)
                    intent.putExtra("KEY_CONTACT_TITLE", groupListItem?.name)
                    intent.putExtra("team_id", groupListItem?.id ?: 0)
                    // The member list offers evaluation only when user_from_id is the current
                    // user, as for type 1.
                    if (userId == 0) {
                        userId = UserUtils.getUser()!!.id
                    }
                    intent.putExtra("user_from_id", userId)
                    startActivity(intent)

                } else if (group_type == 4) {

                    // Type 4 opens a team chat session with the group id as its session id, with
                    // no member list.
                    NimUIKit.startTeamSession(mContext, (groupListItem?.id ?: 0).toString())

                }


            }

            // Returning true marks the click as handled.
            true

        }

        mGroupList.setOnScrollListener(object : AbsListView.OnScrollListener {

            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
            }

            // Pull-to-refresh is enabled only when the list is at its first item with that child's
            // top at 0. This keeps the refresh gesture from firing while the list is scrolled
            // down.
            override fun onScroll(view: AbsListView, firstVisibleItem: Int,
                                  visibleItemCount: Int, totalItemCount: Int) {
                val firstVisibleView = view.getChildAt(firstVisibleItem)
                if (firstVisibleItem == 0 && (firstVisibleView == null
                                || firstVisibleView.top == 0)) {
                    //滑到最上面
                    mRefreshLayout.setEnabled(true)
                } else {
                    //没到最上面
                    mRefreshLayout.setEnabled(false)
                }

            }
        })

        // The list starts visible and the empty and error views hidden until the first reply
        // decides which one to show.
        showProgress()
        mGroupList.visibility = View.VISIBLE
        mTvEmpty.visibility = View.GONE
        mTvError.visibility = View.GONE
        getGroupList(false)

    }

    //方法（重要）：传入首字母，得到其在mAdapter中的位置
    private fun getPositionForSection(section: String): Int {

        // This is a linear scan that returns the first section whose sortLetter contains the
        // touched letter. It returns -1 when no section matches, for example a letter with no
        // groups, because loadSuccess drops empty sections.
        var i = 0
        val size = mAdapter.dataList.size
        while (i < size) {

            val sortStr = (mAdapter.dataList[i] as GroupListItemWithLetter).sortLetter ?: ""
            if (sortStr.contains(section)) {

                return i

            }

            ++i

        }

        return -1

    }

    /**
     * Type 1 asks for the groups of userId, type 3 always uses the logged-in user's id, and type 4
     * sends no id. Any other group_type sends no request. In each branch, an ok reply with no data
     * goes to loadEmpty, an ok reply with data goes to loadSuccess, and a not-ok reply or an error
     * goes to loadFail.
     */
    private fun getGroupList(isRefresh: Boolean) {

        if (group_type == 1) {

            UberApi.instance.create(ContactService::class.java).getGroupList(group_type, userId).execute {

                onNext {

                    hideProgress()

                    it.isOk.whit {

                        if (it.data.isNullOrEmpty()) {

                            loadEmpty()

                        } else {

                            it.data?.also { data ->

                                loadSuccess(data, isRefresh)

                            }

                        }

                    }.otherwise {

                        loadFail()

                    }

                }

                onError {

                    loadFail()

                }

            }

        } else if (group_type == 3) {

            UberApi.instance.create(ContactService::class.java).getGroupListForRecommend(UserUtils.getUser()?.id ?: 0).execute {

                onNext {

                    hideProgress()

                    it.isOk.whit {

                        if (it.data.isNullOrEmpty()) {

                            loadEmpty()

                        } else {

                            it.data?.also { data ->

                                loadSuccess(data, isRefresh)

                            }

                        }

                    }.otherwise {

                        loadFail()

                    }

                }

                onError {

                    loadFail()

                }

            }

        } else if (group_type == 4) {

            UberApi.instance.create(ContactService::class.java).getGroupListForCooperate().execute {

                onNext {

                    hideProgress()

                    it.isOk.whit {

                        if (it.data.isNullOrEmpty()) {

                            loadEmpty()

                        } else {

                            it.data?.also { data ->

                                loadSuccess(data, isRefresh)

                            }

                        }

                    }.otherwise {

                        loadFail()

                    }
                }

                onError {

                    loadFail()

                }

            }

        }

    }

    /**
     * Builds 27 sections, A–Z plus "#", sorts each named item into one of them, drops the empty
     * ones, and appends what remains to the adapter.
     */
    fun loadSuccess(data: List<GroupListItem>, isRefresh: Boolean) {

        // On the first load the adapter is not cleared, so the new sections are appended to
        // whatever the adapter already holds.
        if (isRefresh) {
            mAdapter.dataList.clear()
        }

        val listData = ArrayList<GroupListItemWithLetter>()

        for (i in 0..25) {

            val groupListItemWithLetter = GroupListItemWithLetter()
            // 65 + i runs from 'A' at i = 0 to 'Z' at i = 25.
            groupListItemWithLetter.sortLetter = (65 + i).toChar().toString()
            groupListItemWithLetter.list = ArrayList<GroupListItem>()
            listData.add(groupListItemWithLetter)

        }

        // This "#" section is kept in a variable so unmatched names can be added to it directly
        // below.
        val groupListItemWithLetter = GroupListItemWithLetter()
        groupListItemWithLetter.sortLetter = "#"
        groupListItemWithLetter.list = ArrayList<GroupListItem>()
        listData.add(groupListItemWithLetter)

        for (dataItem in data) {

            // Items with a null or empty name are skipped and never appear in any section.
            val itemName = dataItem?.name
            if (itemName.isNullOrEmpty()) {
                continue
            }

            val item = PinyinUtils.getPingYin(dataItem.name)
            // Only the first character of the pinyin string counts. For example, pinyin "beijing"
            // gives "B".
            var sortString = item.substring(0, 1).toUpperCase()
            var matched = false
            // Letters are unique across the sections, so an item lands in at most one letter
            // section.
            for (sortItem in listData) {
                if (sortItem.sortLetter.equals(sortString)) {
                    sortItem.list?.add(dataItem)
                    matched = true
                }
            }
            // names not starting with A-Z go to the "#" section
            if (!matched) {
                groupListItemWithLetter.list?.add(dataItem)
            }

        }

        // The loop walks backwards so removeAt does not shift the sections that are still to be
        // checked.
        for (i in listData.size - 1 downTo 0) {
            if (listData[i].list != null && listData[i].list!!.isEmpty()) {
                listData.removeAt(i)
            }
        }

        hideProgress()

        mAdapter.dataList.addAll(listData)

        mAdapter.notifyDataSetChanged()

        // Every section is expanded so all groups are visible without tapping the headers.
        var i = 0
        val size = mAdapter.dataList.size
        while (i < size) {
            mGroupList.expandGroup(i)

            ++i
        }

        // Consuming header clicks stops the user from collapsing sections.
        mGroupList.setOnGroupClickListener { parent, v, groupPosition, id -> true }

        mGroupList.visibility = View.VISIBLE
        mLetterView.visibility = View.VISIBLE
        mTvEmpty.visibility = View.GONE
        mTvError.visibility = View.GONE

    }

    fun loadEmpty() {

        hideProgress()

        // An empty reply clears the sections that are already on screen and shows the empty view.
        mAdapter.dataList.clear()
        mAdapter.notifyDataSetChanged()
        mGroupList.visibility = View.GONE
        mLetterView.visibility = View.GONE
        mTvEmpty.visibility = View.VISIBLE
        mTvError.visibility = View.GONE
    }

    /**
     * The error view is shown only when nothing is loaded.
     */
    fun loadFail() {

        hideProgress()

        // A failed refresh keeps the current list instead of replacing it with the error view.
        if (mAdapter.dataList.isEmpty()) {
            mGroupList.visibility = View.GONE
            mLetterView.visibility = View.GONE
            mTvEmpty.visibility = View.GONE
            mTvError.visibility = View.VISIBLE
        }

    }

    override fun getContainerViewId(): Int {
        return R.layout.fragment_order_v2
    }

    /**
     * This removes the observers registered in onViewCreated, so events stop reaching a destroyed
     * view.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        ProxyFactory.getQuitObservable().deleteObserver(this)
        ProxyFactory.getGroupIconObservable().deleteObserver(this)

    }

    /**
     * The quit event carries a group id as an Int, and the icon event carries a GroupListItem
     * holding the new pic.
     */
    override fun update(o: Observable, arg: Any) {

        if (o is QuitObservable && arg is Int) {

            for (item in mAdapter.dataList) {

                val groupListItemWithLetter = item as GroupListItemWithLetter

                // In each section only the last item with that id is removed, and the adapter is
                // notified once per removal.
                val indexToDelete = groupListItemWithLetter.list?.indexOfLast {

                    it.id == arg

                } ?: -1
                if (indexToDelete != -1) {

                    groupListItemWithLetter.list?.removeAt(indexToDelete)

                    mAdapter.notifyDataSetChanged()

                }

            }

        } else if (o is GroupIconObservable && arg is GroupListItem) {

            for (item in mAdapter.dataList) {

                val groupListItemWithLetter = item as GroupListItemWithLetter

                // Only the first matching item in the first section that has a match gets the new
                // pic, because the loop breaks right after it.
                val obj = groupListItemWithLetter?.list?.filter {

                    it.id == arg.id

                }

                if (!obj.isNullOrEmpty()) {

                    obj[0].pic = arg.pic

                    mAdapter.notifyDataSetChanged()

                    break

                }

            }

        }


    }

}
