/*
 * Shows the questions a user has asked as a list in the user center pager. The arguments are
 * written by newInstance and read back in onCreate. onViewCreated builds the list, asks the
 * presenter for page 1, and on the first creation asks the host UserCenterActivity to recompute
 * the pager height. onHiddenChanged repeats the request whenever the page is shown again.
 * getUserAnswerList fills the adapter and switches between the list and the empty view.
 */
package com.milavex.module.dynamic.userCenter

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.uber.baselibrary.expansion.setVisible
import com.uber.baselibrary.mvp.BaseMVPFragment
import com.uber.baselibrary.widget.RecyclerAdapter
import com.uber.baselibrary.widget.SpaceDecoration
import com.milavex.R
import com.milavex.bean.dynamic.QuestionData
import com.milavex.module.dynamic.QuestionHolder
import com.milavex.module.dynamic.detail.startDynamicDetailActivity
import com.milavex.presenter.dynamic.user_center.UserQAPresenter
import org.jetbrains.anko.dip

/**
 *  @描述：  个人中心提问
 */
private const val USER_ID = "user_ID"
private const val ARG_PARAM2 = "param2"


class UserQAFragment : BaseMVPFragment<UserQAPresenter>() {
    private var userId: Int? = null
    private var param2: String? = null
    private var hasRefreshHeight = false
    /**
     * Assigned in initList, so getUserAnswerList must not run before onViewCreated.
     */
    private lateinit var qaAdapter: RecyclerAdapter<QuestionData>

    override fun getContainerViewId(): Int {
        return R.layout.fragment_user_qa
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: Int, param2: String) =
            UserQAFragment().apply {
                arguments = Bundle().apply {
                    putInt(USER_ID, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing key yields 0 rather than null, so userId is null only when no arguments
            // were set.
            userId = it.getInt(USER_ID)
            param2 = it.getString(ARG_PARAM2)
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initList runs before the request so the adapter exists when results are delivered.
        initList()
        userId?.apply {
            presenter.getUserAnswerList(this, 1)
            // The pager height is only refreshed the first time this page is created
            if (!hasRefreshHeight) {
                hasRefreshHeight = true
                // The height refresh sits inside the userId block, so it is skipped when the
                // fragment has no arguments.
                with(activity as UserCenterActivity) {
                    refreshViewpagerHeight()
                }
            }
        }
    }

    /**
     * Unlike onCreate, this path does not touch the pager height and only reloads page 1.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            userId?.let {
                presenter.getUserAnswerList(it, 1)

            }
        }
    }

    private fun initList() {
        qaAdapter = RecyclerAdapter(requireActivity()) { _adapter, parent, _ ->
            val view = _adapter.getView(R.layout.item_dynamic_list, parent)
            // Question items reuse the same item layout as dynamic posts but are bound by
            // QuestionHolder.
            QuestionHolder(view)
        }
        qaAdapter.setOnItemClick { _, i ->
            val data = qaAdapter.dataList[i]

            // Passes the question as questionInfo, so the same detail screen opens in question
            // mode.
            requireActivity().startDynamicDetailActivity(questionInfo = data)
        }

        with(requireView().findViewById<RecyclerView>(R.id.userQAList)) {
            layoutManager = LinearLayoutManager(requireActivity())
            adapter = qaAdapter
            addItemDecoration(SpaceDecoration(context.dip(15)))
        }

    }

    fun getUserAnswerList(data: List<QuestionData>) {
        qaAdapter.refreshData(data)

        with(requireView().findViewById<View>(R.id.empty)) {
            // The empty view shows only when the adapter holds no items after the refresh, and the
            // list is shown otherwise.
            setVisible(qaAdapter.dataList.isEmpty())
        }

        with(requireView().findViewById<RecyclerView>(R.id.userQAList)) {
            setVisible(!qaAdapter.dataList.isEmpty())
        }

    }

}
