/*
 * Shows one user's services in a RecyclerView and keeps the list current while the fragment is on
 * screen. newInstance puts the user id and a second string into the arguments, and onCreate reads
 * them back. onViewCreated must build the adapter in initList before it asks the presenter for
 * data. getServiceList takes the list that comes back, replaces the adapter rows and switches
 * between the empty placeholder and the list. Each row shows a title, the info text and a price or
 * fixed label, plus a dial button when a phone number is present. Tapping a row opens task details
 * for that item's id.
 */
package com.milavex.module.dynamic.userCenter

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.uber.baselibrary.expansion.setVisible
import com.uber.baselibrary.mvp.BaseMVPFragment
import com.uber.baselibrary.util.MoneyUtils
import com.uber.baselibrary.widget.RecyclerAdapter
import com.uber.baselibrary.widget.RecyclerHolder
import com.uber.baselibrary.widget.SpaceDecoration
import com.milavex.R
import com.milavex.module.myself.entity.ServiceItem
import com.milavex.module.plaza.startTaskDetailsActivity
import com.milavex.presenter.dynamic.user_center.UserServicePresenter

/**
 * Bundle keys written by newInstance and read in onCreate, so both sides must use these same
 * constants.
 */
private const val USERID = "userId"
private const val ARG_PARAM2 = "param2"

class UserServiceFragment : BaseMVPFragment<UserServicePresenter>() {
    /**
     * Stays null when the fragment has no arguments, and the userId!! calls below then throw. With
     * a Bundle that lacks the key, getInt gives 0 instead.
     */
    private var userId: Int? = null
    /**
     * Assigned only in initList, so calling getServiceList before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var serviceAdapter: RecyclerAdapter<ServiceItem>

    private var param2: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            userId = it.getInt(USERID)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initList()
        // The request is made only after initList, so a result that arrives through getServiceList
        // always finds the adapter set.
        presenter.getUserServiceList(userId!!, 1)
    }

    /**
     * Makes sure the host activity's refreshViewpagerHeight runs at most once for the life of this
     * fragment.
     */
    private var hasRefreshHeight = false
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // Every time the fragment becomes visible again the list is requested anew, so the
            // rows reflect the latest data.
            presenter.getUserServiceList(userId!!, 1)
            // The host's view pager height is only adjusted the first time this page is shown
            if (!hasRefreshHeight) {
                hasRefreshHeight = true
                (activity as UserCenterActivity).refreshViewpagerHeight()
            }
        }
    }


    private fun initList() {
        serviceAdapter =
            RecyclerAdapter<ServiceItem>(requireActivity(), { adapter, parent, _ ->
                object : RecyclerHolder<ServiceItem>(
                    adapter.getView(
                        R.layout.item_user_service_list,
                        parent
                    )
                ) {
                    override fun setData(view: View, data: ServiceItem, position: Int) {
                        view.findViewById<TextView>(R.id.serviceTitle).text = data.title
                        view.findViewById<TextView>(R.id.serviceDescription).text = data.info
                        // Interview-priced services show a fixed label instead of an amount
                        if (data.is_interview != null && data.is_interview!! == 1) {
                            view.findViewById<TextView>(R.id.servicePrice).text = "价格面谈"
                        } else {
                            // A null price is treated as 0 before it goes through
                            // MoneyUtils.FenToYuan.
                            view.findViewById<TextView>(R.id.servicePrice).text =
                                MoneyUtils.FenToYuan(data.price ?: 0).toString()
                        }
                        // Hidden for a null or empty phone, so the dial listener below can only be
                        // tapped when a number exists.
                        view.findViewById<TextView>(R.id.contactingViaPhone).setVisible(!data.phone.isNullOrEmpty())
                        view.findViewById<TextView>(R.id.contactingViaPhone).setOnClickListener {
                            // ACTION_DIAL opens the dialer with the number filled in and places no
                            // call, so no call permission is needed.
                            val intent = Intent(Intent.ACTION_DIAL)
                            val data2: Uri =
                                Uri.parse("tel:" + data.phone)
                            intent.data = data2
                            startActivity(intent)
                        }
                    }
                }
            })
        // Rows whose id is null do nothing when tapped.
        serviceAdapter.setOnItemClick { _, position ->
            serviceAdapter.dataList[position].id?.let { requireActivity().startTaskDetailsActivity(it) }
        }
        requireView().findViewById<RecyclerView>(R.id.userServiceList).apply {
            layoutManager = LinearLayoutManager(this@UserServiceFragment.requireActivity())
            adapter = serviceAdapter
            addItemDecoration(SpaceDecoration(10))
        }
    }

    fun getServiceList(services: List<ServiceItem>) {
        // take(services.size) keeps every element and returns a new list, and refreshData gets
        // that list instead of the caller's own.
        serviceAdapter.refreshData(services.take(services.size))
        // An empty result shows the placeholder and hides the list, and a non-empty result does
        // the reverse, so exactly one of the two is visible.
        requireView().findViewById<View>(R.id.empty)
            .setVisible(if (serviceAdapter.dataList.isEmpty()) true else false)
        requireView().findViewById<RecyclerView>(R.id.userServiceList)
            .setVisible(if (serviceAdapter.dataList.isEmpty()) false else true)
    }

    override fun getContainerViewId(): Int = R.layout.fragment_user

    companion object {
        @JvmStatic
        fun newInstance(param1: Int, param2: String) =
            UserServiceFragment().apply {
                arguments = Bundle().apply {
                    putInt(USERID, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
