package com.milavex.module.plaza

import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lxj.androidktx.core.gone
import com.lxj.androidktx.core.visible
import com.uber.baselibrary.common.BaseRefreshFragment
import com.uber.baselibrary.common.RefreshConfig
import com.uber.baselibrary.widget.RecyclerAdapter
import com.milavex.R
import com.milavex.bean.plaza.SeniorityBean
import com.milavex.bean.plaza.SeniorityData
import com.milavex.module.dynamic.userCenter.UserCenterActivity
import com.milavex.presenter.plaza.SeniorityPresenter
import kotlin.properties.Delegates
import kotlin.jvm.JvmStatic

/**
 * A simple [Fragment] subclass.
 * Use the [SeniorityFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class SeniorityFragment : BaseRefreshFragment<SeniorityPresenter>() {
    private var name: String? = null
    /**
     * Stays -1 when no arguments are set, so loadData matches no branch and requests nothing.
     */
    private var type = -1
    private lateinit var seniortyAdapter: RecyclerAdapter<SeniorityData>
    private lateinit var bindClicks: (View, Int) -> Unit
    private var emptyView: View? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            name = it.getString(NAME)
            type = it.getInt(TYPE)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initList()
        loadData(page)

    }

    // Every page change triggers a new request for that page
    override var page: Int by Delegates.observable(1) { _, _, newValue ->
        loadData(newValue)
    }


    fun loadData(currentPage: Int) {
        // Type 0, 1 and 2 pick the three ranking requests; any other value loads nothing.
        when (type) {
            0 -> {
                presenter.getAblePerson(currentPage)
            }
            1 -> {
                presenter.getCountRanking(page = currentPage)
            }
            2 -> {
                presenter.incomeRankList(currentPage)
            }
        }
    }

    private fun initList() {
        seniortyAdapter = RecyclerAdapter(requireActivity()) { _adapter, p, _ ->
            object : SeniorityHolder(_adapter.getView(R.layout.item_seniority_lsit, p)) {
                override fun setData(view: View, data: SeniorityData, position: Int) {
                    super.setData(view, data, position)
                    bindClicks(view, position)
                }
            }
        }

        // Click listeners are bound on each row as it is bound, so the add-friend button and the
        // row respond from the first tap.
        bindClicks = { v, i ->
            val data = seniortyAdapter.dataList[i]
            v.findViewById<TextView>(R.id.addFriend).setOnClickListener {
                presenter.addFriend(
                    data.user_id,
                    {
                        // On success the add button is swapped for the added label so the same
                        // request is not sent twice.
                        showSuccess(msg = "添加成功！等待对方同意")
                        v.findViewById<TextView>(R.id.addFriend).gone()
                        v.findViewById<TextView>(R.id.added).visible()
                    },
                    {
                        showSuccess(msg = it.msg)
                        // On failure the add button is shown again so the user can retry.
                        v.findViewById<TextView>(R.id.addFriend).visible()
                        v.findViewById<TextView>(R.id.added).gone()

                    })
            }
            v.findViewById<ConstraintLayout>(R.id.itemParentLayout).setOnClickListener {
                val data = seniortyAdapter.dataList[i]
                UserCenterActivity.startActivity(requireActivity(), data.user_id)

            }
        }
        // requireView() needs the view to exist, which is why this runs from onViewCreated and not
        // onCreate.
        requireView().findViewById<RecyclerView>(R.id.seniorityList).run {
            layoutManager = LinearLayoutManager(requireActivity())
            adapter = seniortyAdapter

        }
    }

    private fun showEmptyLayout() {
        val stub = requireView().findViewById<ViewStub?>(R.id.emptyLayout)
        if (stub != null) emptyView = stub.inflate()
        emptyView?.visible()
    }

    /**
     * The first page replaces the rows; a later page is appended to them.
     */
    private fun showPage(rows: List<SeniorityData>) {
        if (page == 1) seniortyAdapter.refreshData(rows)
        else seniortyAdapter.refreshData(ArrayList(seniortyAdapter.dataList + rows))
    }

    fun loadDataSuccess(bean: List<SeniorityData>) {
        if (bean.isEmpty()) {
            // A ViewStub can be inflated only once, so later empty or failed results reuse the
            // inflated layout. An empty later page keeps the rows already loaded.
            if (page == 1) showEmptyLayout()
        } else {
            showPage(bean)
        }
    }

    fun loadDataError(msg: String?) {
        showError(msg = msg)
        showEmptyLayout()
    }


    fun getCountRankSuccess(bean: SeniorityBean) {
        with(bean.data) {
            // data may be null here, so null and an empty list both show the empty layout on the
            // first page; an empty later page keeps the rows already loaded.
            if (this== null || isEmpty()) {
                if (page == 1) showEmptyLayout()

            } else {
                showPage(this)
            }
        }
    }

    fun getIncomeRankList(data: List<SeniorityData>) {
        if (data.isNotEmpty()){
            showPage(data)

        }else{
            if (page == 1) showEmptyLayout()

        }
    }

    override fun getContainerViewId(): Int = R.layout.fragment_seniority
    override fun initRefreshConfig(): RefreshConfig? = null
    /**
     * Setting page triggers the observer, so assigning 1 reloads the first page.
     */
    override fun doRefresh() {
        page = 1
    }

    override fun doLoadMore() {
        // Incrementing fires the observer, which requests the next page.
        page++
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment SeniorityFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: Int): SeniorityFragment =
                SeniorityFragment().apply {
                    arguments = Bundle().apply {
                        putString(NAME, param1)
                        putInt(TYPE, param2)
                    }
                }
    }
}

/**
 * Bundle keys shared by newInstance and onCreate.
 */
private const val NAME = "name"
private const val TYPE = "type"
