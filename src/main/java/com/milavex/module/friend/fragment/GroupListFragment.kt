/*
 * Shows a list of groups of one of three kinds, loads it from the contact service, and displays it
 * in a RecyclerView inside a pull-to-refresh layout, with separate empty and network-error views.
 * newInstance puts the kind and the user id into the arguments bundle. onViewCreated reads them
 * back, sets up the adapter and the click and long-click handlers, and then starts the first load.
 * Every load ends in loadSuccess, loadEmpty or loadFail, which keep the adapter's list and the
 * three views' visibility in agreement. While its view exists, the fragment observes the shared
 * quit observable and drops a row when a group id is announced there.
 */
package com.milavex.module.friend.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.Glide
import com.lxj.androidktx.core.dp2px
import com.netease.nim.uikit.api.NimUIKit
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.uber.baselibrary.common.BaseFragment
import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.widget.RecyclerAdapter
import com.uber.baselibrary.widget.RecyclerHolder
import com.uber.baselibrary.widget.SpaceDecoration
import com.milavex.ProxyFactory
import com.milavex.R
import com.milavex.http.UberApi
import com.milavex.http.UserUtils
import com.milavex.http.service.ContactService
import com.milavex.module.friend.ContactListActivity
import com.milavex.module.friend.QuitObservable
import com.milavex.module.friend.entity.GroupListItem
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Observable
import java.util.Observer

class GroupListFragment : BaseFragment(), Observer {
    private lateinit var mRefreshLayout: SmartRefreshLayout
    private lateinit var mTvError: LinearLayout
    private lateinit var mTvEmpty: LinearLayout
    private lateinit var mAdapter: RecyclerAdapter<GroupListItem>
    private lateinit var mGroupList: RecyclerView
    /**
     * A value of 0 means no user was given, because newInstance stores 0 when the id is null.
     */
    private var userId = 0;
    private lateinit var mContext: Context;
    /**
     * This value chooses both the request in getGroupList and the action on a tap. Any value other
     * than the three constants matches no branch, so nothing is loaded and taps do nothing.
     */
    private var group_type = 0;

    companion object {
        const val TYPE_UBER = 1;
        const val TYPE_RECOMMEND = 3
        const val TYPE_COOPERATE = 4

        const val KEY_GROUP_TYPE = "key_group_type"
        const val KEY_USER_ID = "key_user_id"
        const val KEY_REMOVE="key_remove"

        /**
         * The default user id is read when the call is made. A null id is stored as 0.
         */
        fun newInstance(group_type: Int, userId: Int? = UserUtils.getUser()?.id): GroupListFragment {
            val fragment = GroupListFragment()
            Bundle().apply {
                putInt(KEY_GROUP_TYPE, group_type)
                putInt(KEY_USER_ID, userId ?: 0)
                fragment.arguments = this
            }
            return fragment
        }
    }

    override fun getContainerViewId(): Int {
        return R.layout.fragment_order
    }

    /**
     * The adapter, Glide and the dialogs all use this context, so it must be set before
     * onViewCreated runs.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    /**
     * This undoes the addObserver call made in onViewCreated, so update is not called to change an
     * adapter after its views are gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        ProxyFactory.quitObservable.deleteObserver(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ProxyFactory.quitObservable.addObserver(this)
        // The ?: fallback applies only when there are no arguments at all. If the bundle exists
        // but lacks the key, Bundle.getInt returns 0, which matches no group type.
        group_type = arguments?.getInt(KEY_GROUP_TYPE) ?: 1;
        userId = arguments?.getInt(KEY_USER_ID) ?: 0
        mGroupList = view.findViewById(R.id.orderList)
        mRefreshLayout = view.findViewById(R.id.refreshLayout)
        mTvEmpty = view.findViewById(R.id.emptyList)
        mTvError = view.findViewById(R.id.netWorkError)
        // The refresh passes true so that loadSuccess replaces the rows instead of appending to
        // them. finishRefresh(1000) stops the spinner after one second, whether or not the request
        // has finished.
        mRefreshLayout.setOnRefreshListener {
            getGroupList(true);
            mRefreshLayout.finishRefresh(1000)
        }
        // The list is fetched whole, so there is no paging.
        mRefreshLayout.setEnableLoadMore(false)
        // Each holder looks up its views once. setData then only rebinds the name and the avatar,
        // and Glide shows the default avatar if the picture fails to load.
        mAdapter = RecyclerAdapter(mContext) { adapter, parent, _ ->
            val itemView = adapter.getView(R.layout.contact_item, parent)
            val head = itemView.findViewById<CircleImageView>(R.id.head)
            val name = itemView.findViewById<TextView>(R.id.name)
            object : RecyclerHolder<GroupListItem>(itemView) {
                override fun setData(view: View, data: GroupListItem, position: Int) {
                    name.text = data.name
                    Glide.with(mContext).load(data.pic).error(R.mipmap.icon_default_avatar).into(head)
                }
            }
        }
        mGroupList.layoutManager = LinearLayoutManager(mContext)
        mGroupList.adapter = mAdapter
        val space = mContext.dp2px(15)
        mGroupList.addItemDecoration(SpaceDecoration(space))
        mAdapter.setOnItemClick { view, position ->
            val intent = Intent(mContext, ContactListActivity::class.java)
            // The UBER and RECOMMEND types open the contact list for the tapped team, using its id
            // or 0 when the id is null. COOPERATE opens a chat session instead.
            if (group_type == TYPE_UBER) {
                intent.putExtra("team_type", TYPE_UBER)
                intent.putExtra("KEY_CONTACT_TITLE", mAdapter.dataList[position].name)
                intent.putExtra("team_id", mAdapter.dataList[position].id ?: 0)
                if (userId == 0) {
                    userId = UserUtils.getUser()!!.id
                }
                intent.putExtra("user_from_id", 1)
                startActivity(intent)
            } else if (group_type == TYPE_RECOMMEND) {
                intent.putExtra("team_type", TYPE_RECOMMEND)
                intent.putExtra("KEY_CONTACT_TITLE", mAdapter.dataList[position].name)
                intent.putExtra("team_id", mAdapter.dataList[position].id ?: 0)
                startActivity(intent)
            }else if(group_type== TYPE_COOPERATE)
            {
                // The session is opened by team_acc_id, with an empty string when that field is
                // null.
                NimUIKit.startTeamSession(mContext,mAdapter.dataList[position].team_acc_id?:"")
            }
        }
        // Only the COOPERATE type offers deletion, but the handler returns true for every type, so
        // the long press is always consumed.
        mAdapter.setOnItemLongClick { view, position ->
            if (group_type == TYPE_COOPERATE) {
                MaterialDialog(mContext)
                    .title(text = "确认删除?")
                    .positiveButton(click = {
                        deleteGroup(mAdapter.dataList[position].team_id ?: 0, position) {
                            // The dialog is dismissed only after a successful delete. After a
                            // failure it stays open so the user can try again.
                            it.dismiss()
                        }
                    })
                    .negativeButton(click = {
                        it.dismiss()
                    })
                    .show()

            }
            true
        }
        // This sets the starting state for the first load. Because false is passed, the rows are
        // appended to the still-empty list.
        showProgress()
        mGroupList.visibility = View.VISIBLE
        mTvEmpty.visibility = View.GONE
        mTvError.visibility = View.GONE
        getGroupList(false)

    }

    /**
     * On success, this removes the row at the position captured when the item was long-pressed,
     * then calls onSuccess. Both a failed reply and a transport error go to loadFail, which keeps
     * any rows already shown.
     */
    @SuppressLint("CheckResult")
    fun deleteGroup(group_id: Int, position: Int, onSuccess: () -> Unit) {
        showProgress()
        UberApi.instance.create(ContactService::class.java).deleteGroup(group_id).execute {
            onNext {
                hideProgress()
                if (it.isOk) {
                    hideProgress()
                    showSuccess("", "删除成功");
                    mAdapter.dataList.removeAt(position)
                    mAdapter.notifyDataSetChanged()
                    onSuccess()
                } else {
                    loadFail()
                }
            };onError { loadFail() }
        }
    }

    @SuppressLint("CheckResult")
    private fun getGroupList(isRefresh: Boolean) {
        // Each type calls its own endpoint. Only the UBER type sends the stored userId, while
        // RECOMMEND reads the current user's id at request time.
        if (group_type == TYPE_UBER) {
            UberApi.instance.create(ContactService::class.java)
                .getGroupList(group_type, userId)
                .execute {
                    onNext {
                        hideProgress()
                        if (it.isOk) {
                            val data = it.data
                            // In this branch, null data calls none of the load methods, so the
                            // views keep their current state. The other branches treat null the
                            // same as an empty list.
                            data?.let {
                                if (data.isEmpty()) loadEmpty()
                                else loadSuccess(data,isRefresh)
                            }
                        } else loadFail()
                    };onError { loadFail() }
                }
        } else if (group_type == TYPE_RECOMMEND) {
            UberApi.instance.create(ContactService::class.java)
                .getGroupListForRecommend(UserUtils.getUser()?.id ?: 0)
                .execute {
                    onNext {
                        hideProgress()
                        if (it.isOk) {
                            val data = it.data
                            if (data == null || data.isEmpty()) {
                                loadEmpty()
                            } else loadSuccess(data,isRefresh)
                        } else loadFail()
                    };onError { loadFail() }
                }
        } else if (group_type == TYPE_COOPERATE) {
            UberApi.instance.create(ContactService::class.java)
                .getGroupListForCooperate()
                .execute {
                    onNext {
                        hideProgress()
                        if (it.isOk) {
                            val data = it.data
                            if (data == null || data.isEmpty()) {
                                loadEmpty()
                            } else loadSuccess(data,isRefresh)
                        } else loadFail()
                    };onError { loadFail() }
                }
        }
    }


    /**
     * When isRefresh is false, the new items are appended. For example, 3 rows on screen plus 2
     * new items gives 5 rows; with isRefresh true the result is 2 rows.
     */
    fun loadSuccess(list: List<GroupListItem>,isRefresh: Boolean) {
        hideProgress()
        if(isRefresh){
            mAdapter.dataList.clear();
        }
        mAdapter.dataList.addAll(list)
        mAdapter.notifyDataSetChanged()
        mGroupList.visibility = View.VISIBLE
        mTvEmpty.visibility = View.GONE
        mTvError.visibility = View.GONE
    }

    fun loadEmpty() {
        hideProgress()
        // An empty reply clears rows that are already on screen and shows the empty view.
        mAdapter.dataList.clear()
        mAdapter.notifyDataSetChanged()
        mGroupList.visibility = View.GONE
        mTvEmpty.visibility = View.VISIBLE
        mTvError.visibility = View.GONE
    }

    /**
     * A failure leaves any rows already on screen visible. The error view appears only when there
     * is nothing left to show.
     */
    fun loadFail() {
        hideProgress()
        if (mAdapter.dataList.isEmpty()) {
            mGroupList.visibility = View.GONE
            mTvEmpty.visibility = View.GONE
            mTvError.visibility = View.VISIBLE
        }
    }

    // Drops the group whose id was announced by the quit observable
    override fun update(o: Observable?, arg: Any?) {
        if (o is QuitObservable) {
            if (arg is Int) {
                // The scan runs over the whole list, so index ends at the last row whose id
                // matches, and only that one row is removed.
                var index = -1
                mAdapter.dataList.forEachIndexed { i, groupListItem ->
                    if (groupListItem.id == arg)
                        index = i
                }
                if (index != -1) {
                    mAdapter.dataList.removeAt(index)
                    mAdapter.notifyDataSetChanged()
                }
            }

        }
    }
}
