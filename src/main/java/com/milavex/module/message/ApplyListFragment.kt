/*
 * Shows one page of friend requests in a list and reloads it whenever the page number is assigned.
 * Arguments from newInstance set a title and a type in onCreate. onViewCreated then builds the
 * adapter and asks the presenter for the first page. Refresh and load-more only change page, and
 * its observer does the fetch, so every paging path goes through getData. Entries can also be
 * added directly through setFriendRequests and setMobileAddressBook, and both write into the same
 * adapter list.
 */
package com.milavex.module.message

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lxj.androidktx.core.mmkv
import com.lxj.androidktx.core.toJson
import com.uber.baselibrary.common.BaseRefreshFragment
import com.uber.baselibrary.common.RefreshConfig
import com.uber.baselibrary.widget.RecyclerAdapter
import com.milavex.R
import com.milavex.bean.message.FriendRequest
import com.milavex.module.dynamic.userCenter.UserCenterActivity
import com.milavex.presenter.message.ApplyPresenter
import kotlin.properties.Delegates

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [ApplyListFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class ApplyListFragment : BaseRefreshFragment<ApplyPresenter>() {


    /**
     * Title from the arguments; setMobileAddressBook appends contacts only when this equals the
     * literal tested there.
     */
    private var name: String? = null
    /**
     * Type from the arguments; getData maps 0 and 1 to different request kinds, and any other
     * value loads nothing.
     */
    private var type: Int = 0
    /**
     * Built in initList, so setFriendRequests needs onViewCreated to have run first;
     * setMobileAddressBook checks isInitialized instead.
     */
    lateinit var inviteAdapter: RecyclerAdapter<FriendRequest>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            name = it.getString(ARG_PARAM1)
            type = it.getInt(ARG_PARAM2)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The list must exist before data is requested, and initList reads view, which is only set
        // once onCreateView has returned.
        initList()

        getData()
    }

    override fun getContainerViewId() = R.layout.fragment_apply_list

    override fun initRefreshConfig(): RefreshConfig? {
        return null
    }

    /**
     * Every assignment fires the observer, even one that leaves the value unchanged, so page = 1
     * from doRefresh reloads page one. The initial value triggers no load, which is why
     * onViewCreated calls getData itself.
     */
    override var page: Int by Delegates.observable(1) { _, _, _ ->
        getData()
    }

    internal fun getData() {
        // Type 0 asks the presenter for kind 2 and type 1 for kind 1, so the first pager tab
        // (position 0) gets kind 2.
        when(type) {
            0 -> {
                presenter.friendRequestsList(page,2)
            }
            1 -> {
                presenter.friendRequestsList(page,1)

            }
        }
    }

    private fun initList() {
        inviteAdapter = RecyclerAdapter<FriendRequest>(
                requireActivity(), { _adapter, parent, _ ->
            val view = _adapter.getView(R.layout.item_invite_list, parent)
            ApplyHolder(view,requireActivity()).apply {
                // Removes the row at the position the holder passes back and redraws the whole
                // list.
                ignoreCallback = {
                    inviteAdapter.dataList.removeAt(it)
                    inviteAdapter.notifyDataSetChanged()
                }
            }
        })

        inviteAdapter.setOnItemClick { _, position ->
            inviteAdapter.dataList[position].let {
                // A missing user_id falls back to 0.
                UserCenterActivity.startActivity(requireActivity(),it.user_id?:0)
            }
        }

        view!!.findViewById<RecyclerView>(R.id.inviteList).run {
            layoutManager = LinearLayoutManager(requireActivity())
            adapter = inviteAdapter
        }
    }

    fun setMobileAddressBook(map:Map<String, String>){
        // Builds one request per map key (a phone number) with user_type 3; the map values are not used.
        val friendRequests = mutableListOf<FriendRequest>().let {
            for (entry in map){
                it.add(FriendRequest(mobile = entry.key, user_type = 3))
            }
            it
        }
        // 保存通讯录数据
        mmkv().putString("address_Book_data", friendRequests.toJson())

        // Appends only on the tab whose title matches, and only after initList has run; the host
        // activity must be NewFriendActivity or the cast throws.
        if (::inviteAdapter.isInitialized && name=="待处理") {
            inviteAdapter.dataList.addAll(friendRequests)
            inviteAdapter.notifyDataSetChanged()
            (activity as NewFriendActivity).refreshViewpagerHeight()
        }
    }

    fun setFriendRequests(data:List<FriendRequest>){
        for(i in 0..9){
            inviteAdapter.dataList.add(FriendRequest(mobile = "测试", user_type = 1))
        }

        inviteAdapter.refreshData(data)
        inviteAdapter.notifyDataSetChanged()
    }

    override fun doRefresh() {
        page = 1
    }

    override fun doLoadMore() {
        page += 1
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param type Parameter 2.
         * @return A new instance of fragment ApplyListFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, type: Int) =
                ApplyListFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putInt(ARG_PARAM2, type)
                    }
                }
    }
}
