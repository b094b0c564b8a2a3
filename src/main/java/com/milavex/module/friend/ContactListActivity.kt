/*
 * Shows a team's contacts with an on/off switch on each row, plus a separate search list. onCreate
 * reads the intent extras, binds the views and asks the presenter for the first page; the
 * presenter answers through loadSuccess, loadFail or loadEmpty, which fill the adapter and switch
 * between the list, empty and error views. When mode is MODE_RECOMMEND_MOVE a row's switch toggles
 * is_recommend through changeRecommend; in any other mode it toggles is_secret through
 * changeSecret. The local item changes only after the server reports success. Search bypasses the
 * presenter, queries the contact service directly and drops replies whose keyword is no longer the
 * latest.
 */
package com.milavex.module.friend

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.lxj.androidktx.core.dp2px
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.mvp.BaseMVPActivity
import com.uber.baselibrary.util.SetStatusBarColor
import com.uber.baselibrary.widget.RecyclerAdapter
import com.uber.baselibrary.widget.RecyclerHolder
import com.uber.baselibrary.widget.SearchLayout
import com.uber.baselibrary.widget.SpaceDecoration
import com.milavex.R
import com.milavex.http.UberApi
import com.milavex.http.service.ContactService
import com.milavex.module.dynamic.userCenter.UserCenterActivity
import com.milavex.module.friend.entity.ContactItem
import com.milavex.module.friend.presenter.ContactListPresenter
import com.milavex.widget.SwitchView

import de.hdodenhof.circleimageview.CircleImageView

class ContactListActivity : BaseMVPActivity<ContactListPresenter>(), LoadDataContract<ContactItem> {
    /**
     * Team the list belongs to; it is passed to the presenter, to changeRecommend and to every
     * user-center launch, and stays 0 when the intent lacks KEY_TEAM_ID.
     */
    private var team_id = 0
    private var team_type = 1


    /**
     * TYPE_FRIENDS is also sent as the is_nearby value of search queries.
     */
    companion object {
        const val TYPE_UBER = 1
        const val TYPE_FRIENDS = 2
        const val USER_FROM_ID = "user_from_id"
        const val KEY_TEAM_ID = "team_id"
        const val KEY_TEAM_TYPE = "team_type"
        const val KEY_CONTACT_TITLE = "KEY_CONTACT_TITLE"

        const val KEY_IN_CHARGE_PROTECT_MODE = "key_in_charge_protect_mode"

        const val KEY_TEAM_MODE = "key_team_mode"

        const val MODE_RECOMMEND_MOVE = "mode_recommend_move"
        const val MODE_UBER_SET = "mode_uber_set"
        const val TYPE_RECOMMEND = 3
    }

    private lateinit var mAdapter: RecyclerAdapter<ContactItem>

    private lateinit var mSearchAdapter: RecyclerAdapter<ContactItem>

    private lateinit var mSearchList: RecyclerView


    private lateinit var mContactList: RecyclerView

    private lateinit var mRefreshLayout: SmartRefreshLayout

    private lateinit var mSearchLayout: SearchLayout

    private lateinit var mBack: ImageView

    private lateinit var mTvEmpty: LinearLayout

    private lateinit var mTvError: LinearLayout


    private lateinit var mTvTitle: TextView

    /**
     * Maps a position in the latest loaded page to whether that row's switch is on for the current
     * mode.
     */
    private var checkStatus = mutableMapOf<Int, Boolean>()

    /**
     * Last keyword typed, compared against each search reply so that only the newest query fills
     * the list.
     */
    private var mLatestSearch = ""

    /**
     * Replaced in onCreate by the intent extra; when KEY_TEAM_MODE is absent this becomes null and
     * rows use the is_secret branch.
     */
    private var mode: String? = MODE_RECOMMEND_MOVE


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_list)
        SetStatusBarColor(this, R.color.white)
        initView()
        initEvent()
        initSearch()

        // A missing team type falls back to TYPE_UBER.
        team_type = intent.getIntExtra(KEY_TEAM_TYPE, TYPE_UBER)
        mode = intent.getStringExtra(KEY_TEAM_MODE)
        team_id = intent.getIntExtra(KEY_TEAM_ID, 0)
        mTvTitle.text = intent.getStringExtra(KEY_CONTACT_TITLE)
        showProgress()
        mContactList.visibility = View.VISIBLE
        mTvEmpty.visibility = View.GONE
        mTvError.visibility = View.GONE
        // The first load passes isRefresh false, so loadSuccess appends to the still-empty
        // adapter.
        presenter.getCotactList(team_id, team_type, false)
    }


    private fun initView() {
        mBack = findViewById(R.id.contact_back)
        mContactList = findViewById(R.id.contactList)
        mRefreshLayout = findViewById(R.id.refreshLayout)
        mTvEmpty = findViewById(R.id.emptyList)
        mTvError = findViewById(R.id.netWorkError)
        mTvTitle = findViewById(R.id.contact_title)
        mSearchList = findViewById(R.id.searchList)
        mSearchLayout = findViewById(R.id.search)
        // Refresh reloads with isRefresh true so loadSuccess clears old rows first;
        // finishRefresh(1000) ends the indicator after 1000 ms whether or not the request has
        // returned.
        mRefreshLayout.setOnRefreshListener {
            presenter.getCotactList(team_id, team_type, isRefresh = true)
            mRefreshLayout.finishRefresh(1000)
        }

        // Load-more calls getFriendList, which takes no team id or type, and closes its indicator
        // after the same fixed 1000 ms delay.
        mRefreshLayout.setOnLoadMoreListener {
            presenter.getFriendList()
            mRefreshLayout.finishLoadMore(1000)
        }
        mRefreshLayout.setEnableLoadMore(true)

        // View lookups run once per created holder; setData only rebinds those captured views, so
        // every per-row value must be reset there.
        mAdapter = RecyclerAdapter(this, { _adapter, parent, i ->
            var itemView = _adapter.getView(R.layout.contact_switch_item, parent)
            var head = itemView.findViewById<CircleImageView>(R.id.contact_item_head)
            var name = itemView.findViewById<TextView>(R.id.contact_item_name)
            var switchView = itemView.findViewById<SwitchView>(R.id.switch_view)


            object : RecyclerHolder<ContactItem>(itemView) {
                override fun setData(view: View, data: ContactItem, position: Int) {
                    Glide.with(this@ContactListActivity)
                        .load(data.user_pic).error(R.mipmap.icon_default_avatar)
                        .into(head)
                    name.text = data.user_name
                    if (mode == MODE_RECOMMEND_MOVE) {
                        //推荐动态模式
                        //防止事件冲突，再设置setOpened前先moveListener监听事件
                        switchView.setOnStateChangedListener(null)
                        // Only an is_recommend of exactly 1 shows the switch on; null, 2 or any
                        // other value shows it off.
                        switchView.setOpened(data.is_recommend?.equals(1) == true)
                        switchView.setOnStateChangedListener(object :
                            SwitchView.OnStateChangedListener {
                            override fun toggleToOn(view: SwitchView) {
                                // The server call runs first, and the local item, checkStatus and
                                // the redraw happen only in the success callback; a null user_id
                                // is sent as 0.
                                changeRecommend(data.user_id ?: 0) {
                                    mAdapter.dataList.get(position).is_recommend = 1
                                    checkStatus[position] = true
                                    mAdapter.notifyDataSetChanged()
                                }
                            }

                            override fun toggleToOff(view: SwitchView) {
                                changeRecommend(data.user_id ?: 0) {
                                    // Off is stored as 2, matching loadSuccess, which treats only
                                    // 1 as on.
                                    mAdapter.dataList.get(position).is_recommend = 2
                                    checkStatus[position] = false
                                    mAdapter.notifyDataSetChanged()
                                }
                            }
                        })

                    } else {
                        //Uber设置模式
                        switchView.setOnStateChangedListener(null)
                        // Same pattern as recommend mode but driven by is_secret, so a value of 1
                        // shows the switch on.
                        switchView.setOpened(data.is_secret?.equals(1) == true)
                        switchView.setOnStateChangedListener(object :
                            SwitchView.OnStateChangedListener {
                            override fun toggleToOn(view: SwitchView) {
                                changeSecret(data.user_id ?: 0) {
                                    mAdapter.dataList.get(position).is_secret = 1
                                    checkStatus[position] = true
                                    mAdapter.notifyDataSetChanged()
                                }
                            }

                            override fun toggleToOff(view: SwitchView) {
                                changeSecret(data.user_id ?: 0) {
                                    mAdapter.dataList.get(position).is_secret = 2
                                    checkStatus[position] = false
                                    mAdapter.notifyDataSetChanged()
                                }
                            }
                        })

                    }


                }
            }

        })

        mContactList.layoutManager = LinearLayoutManager(this)

        mContactList.adapter = mAdapter

        // Adds 15 dp of spacing between rows through SpaceDecoration.
        mContactList.addItemDecoration(SpaceDecoration(mContactList.dp2px(15)))

        // Opens the tapped contact's user center in the context of this team; a missing user_id is
        // sent as 0.
        mAdapter.setOnItemClick { view, position ->
            UserCenterActivity.startActivity(
                context = this,
                userId = mAdapter.getItem(position)?.user_id ?: 0,
                teamId = team_id
            )
        }
    }


    /**
     * The request carries no target state, so turning the switch on and turning it off send the
     * same call. Progress is hidden on every outcome, and onSuccess runs only when the response
     * isOk; otherwise the server msg or the exception message is shown.
     */
    fun changeRecommend(user_id: Int, onSuccess: () -> Unit) {
        showProgress()

        UberApi.getInstance().create(ContactService::class.java)
            .changeRecommend(user_id, team_id).execute {
                onNext {
                    hideProgress()
                    if (it.isOk()) {
                        onSuccess()
                    } else {
                        showError("", it.msg)
                    }

                }
                onError {
                    hideProgress()
                    showError("", it.message)
                }
            }
    }


    /**
     * Works like changeRecommend, but the request sends only the user id and no team_id.
     */
    fun changeSecret(user_id: Int, onSuccess: () -> Unit) {
        showProgress()

        UberApi.getInstance().create(ContactService::class.java)
            .changeSecret(user_id).execute {
                onNext {
                    hideProgress()
                    if (it.isOk()) {
                        onSuccess()
                    } else {
                        showError("", it.msg)
                    }

                }
                onError {
                    hideProgress()
                    showError("", it.message)
                }
            }
    }


    private fun initEvent() {
        mBack.setOnClickListener {
            finish()
        }
    }


    /**
     * Rows are cleared only on refresh, so load-more pages accumulate. checkStatus is rebuilt from
     * the incoming list and marks a row true only when the flag for the current mode equals 1.
     */
    override fun loadSuccess(list: List<ContactItem>, isRefresh: Boolean) {
        hideProgress()
        if (isRefresh) mAdapter.dataList.clear()
        mAdapter.dataList.addAll(list)
        mAdapter.notifyDataSetChanged()
        mContactList.visibility = View.VISIBLE
        mTvEmpty.visibility = View.GONE
        mTvError.visibility = View.GONE


        //记录开关的状态
        checkStatus.clear()
        list.forEachIndexed { index, item ->
            if (mode == MODE_RECOMMEND_MOVE) {
                checkStatus[index] = item.is_recommend == 1
            } else {
                checkStatus[index] = item.is_secret == 1
            }
        }

    }

    /**
     * The error view replaces the list only when nothing is loaded yet; if rows already exist they
     * stay visible after a failed refresh or page load.
     */
    override fun loadFail() {
        hideProgress()
        if (mAdapter.dataList.isEmpty()) {
            mContactList.visibility = View.GONE
            mTvEmpty.visibility = View.GONE
            mTvError.visibility = View.VISIBLE
        }
    }

    /**
     * Like loadFail: the empty view shows only when the adapter holds no rows.
     */
    override fun loadEmpty() {
        hideProgress()
        if (mAdapter.dataList.isEmpty()) {
            mContactList.visibility = View.GONE
            mTvEmpty.visibility = View.VISIBLE
            mTvError.visibility = View.GONE
        }
    }


    private fun initSearch() {
        mSearchLayout.setModeSwitchListener(object : SearchLayout.ModeSwitchListener {
            // INVISIBLE rather than GONE keeps the search list's layout space when search mode
            // ends.
            override fun isInSearchMode(searchMode: Boolean) {
                if (searchMode) {
                    mSearchList.visibility = View.VISIBLE
                } else {
                    mSearchList.visibility = View.INVISIBLE
                }
            }

            // Clearing before the request means a blank keyword leaves an empty list, and old
            // results never mix with new ones.
            override fun isInSearch(search: String) {
                //每次有新的输入，都要重置列表
                mLatestSearch = search
                mSearchAdapter.dataList.clear()
                mSearchAdapter.notifyDataSetChanged()

                //关键词不为空时才进行搜索
                if (search.isNotEmpty()) {
                    // Searches by keyword with is_nearby set to TYPE_FRIENDS (2); the request
                    // sends no team_id.
                    UberApi.getInstance().create(ContactService::class.java)
                        .getContactList(like = search, is_nearby = TYPE_FRIENDS).execute {
                            onNext {
                                // Drops stale replies: after typing "a" then "ab", a late reply
                                // for "a" is ignored because mLatestSearch is already "ab".
                                if (it.isOk() && search == mLatestSearch) {
                                    // A null or empty result leaves the list as cleared above.
                                    if (it.data.isNullOrEmpty().not()) {
                                        mSearchAdapter.dataList.addAll(it.data ?: mutableListOf())
                                        mSearchAdapter.notifyDataSetChanged()
                                    }
                                }
                            }
                            // Search failures are ignored, so the list simply stays empty.
                            onError {}
                        }
                }


            }

        })

        // Search rows use contact_item, which has no switch, so search results cannot change
        // recommend or secret flags.
        mSearchAdapter = RecyclerAdapter(this, { _adapter, parent, i ->
            val itemView = _adapter.getView(R.layout.contact_item, parent)
            val head = itemView.findViewById<CircleImageView>(R.id.contact_item_head)
            val name = itemView.findViewById<TextView>(R.id.contact_item_name)
            object : RecyclerHolder<ContactItem>(itemView) {
                override fun setData(view: View, data: ContactItem, position: Int) {
                    name.text = data.user_name
                    Glide.with(this@ContactListActivity)
                        .load(data.user_pic).error(R.mipmap.icon_default_avatar)
                        .into(head)
                }
            }
        })

        // Search results open the same user center, with the current team_id.
        mSearchAdapter.setOnItemClick { v, position ->
            UserCenterActivity.startActivity(
                context = this,
                userId = mSearchAdapter.getItem(position)?.user_id ?: 0,
                teamId = team_id
            )
        }
        mSearchList.layoutManager = LinearLayoutManager(this)
        mSearchList.adapter = mSearchAdapter
        // SpaceDecoration(0) adds no gap between search rows, unlike the 15 dp used in the main
        // list.
        mSearchList.addItemDecoration(SpaceDecoration(0))
    }


}
