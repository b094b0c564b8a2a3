/*
 * Shows one user's dynamic posts as a list inside the user center pager. newInstance puts the user
 * id and param2 into the arguments, and onCreate reads them back. onViewCreated builds the list
 * and asks the presenter for page 1 of the user's posts. getUserForumList takes the resulting
 * list, writes the post count into the host activity, fills the adapter and shows either the list
 * or the empty view. The host must be a UserCenterActivity, because both the count update and the
 * one-time pager height refresh cast to it.
 */
package com.milavex.module.dynamic.userCenter

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.uber.baselibrary.expansion.setVisible
import com.uber.baselibrary.mvp.BaseMVPFragment
import com.uber.baselibrary.widget.RecyclerAdapter
import com.uber.baselibrary.widget.SpaceDecoration
import com.milavex.R
import com.milavex.bean.dynamic.DynamicList
import com.milavex.module.dynamic.DynamicHolder
import com.milavex.module.dynamic.detail.startDynamicDetailActivity
import com.milavex.presenter.dynamic.user_center.UserDynamicPresenter
import org.jetbrains.anko.dip

/**
 *  @描述：  个人中心动态fragment
 */
private const val USER_ID = "userID"
private const val ARG_PARAM2 = "param2"

class UserDynamicFragment : BaseMVPFragment<UserDynamicPresenter>() {
    private var userId: Int? = null
    private var param2: String? = null
    /**
     * Guards refreshViewpagerHeight so that repeated show events in onHiddenChanged trigger it
     * only once per fragment instance.
     */
    private var hasRefreshHeight = false
    /**
     * Assigned in initList from onViewCreated, so calling getUserForumList before the view exists
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var dynamicListAdapter: RecyclerAdapter<DynamicList>

    override fun getContainerViewId(): Int {
        return R.layout.fragment_user_dynamic
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: Int, param2: String) =
            UserDynamicFragment().apply {
                arguments = Bundle().apply {
                    putInt(USER_ID, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // getInt returns 0 when the key is absent, so userId stays null only when the fragment
            // has no arguments at all.
            userId = it.getInt(USER_ID)
            param2 = it.getString(ARG_PARAM2)
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Builds the adapter before the request is sent, so getUserForumList always finds it
        // initialized.
        initList()
        userId?.apply {
            presenter.getUserForumList(this, 1)
        }
    }

    /**
     * This is called only for show and hide fragment transactions, and every show re-requests page
     * 1 so the list is current.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            userId?.apply {
                presenter.getUserForumList(this, 1)
            }
            // The pager height is only refreshed the first time this page is shown
            if (!hasRefreshHeight) {
                hasRefreshHeight = true
                // Throws ClassCastException if the fragment is hosted by any other activity.
                with(activity as UserCenterActivity) {
                    refreshViewpagerHeight()
                }
            }
        }
    }

    private fun initList() {
        dynamicListAdapter = RecyclerAdapter(requireActivity()) { _adapter, parent, _ ->
            val view = _adapter.getView(R.layout.item_dynamic_list, parent)
            // Every holder receives the adapter's shared playerList rather than its own.
            DynamicHolder(view, _adapter.playerList)
        }
        dynamicListAdapter.setOnItemClick { _, i ->

            val data = dynamicListAdapter.dataList[i]

            requireActivity().startDynamicDetailActivity(dynamicInfo = data)
        }

        with(requireView().findViewById<RecyclerView>(R.id.userDynamicList)) {
            layoutManager = LinearLayoutManager(requireActivity())
            adapter = dynamicListAdapter
            addItemDecoration(SpaceDecoration(context.dip(15)))
        }
    }

    fun getUserForumList(forums: List<DynamicList>) {


        with(activity as UserCenterActivity) {
            // The count comes from the size of the incoming list, so three posts show "3条动态".
            findViewById<TextView>(R.id.dynamicNumber).text = "${forums.size}条动态"
        }

        dynamicListAdapter.refreshData(forums)

        with(requireView().findViewById<View>(R.id.empty)) {
            // These checks read the adapter's dataList after refreshData, so exactly one of the
            // empty view and the list is visible.
            setVisible(dynamicListAdapter.dataList.isEmpty())
        }

        with(requireView().findViewById<RecyclerView>(R.id.userDynamicList)) {
            setVisible(!dynamicListAdapter.dataList.isEmpty())
        }
    }
}
