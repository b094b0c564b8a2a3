/*
 * Shows a paged order list from `OrderService.getOrderList`, requesting 20 rows per page filtered
 * by the pay status passed in the arguments and by the current user type. `loadData` resets the
 * views and requests the first page; pull-to-refresh and load-more call `getOrderList` directly.
 * Each answer ends in exactly one of `loadSuccess`, `loadEmpty` or `loadFail`. The fields `page`
 * and `is_user` shape each request, and the adapter's `dataList` decides whether the empty or
 * error view may replace the list.
 */
package com.milavex.module.myself.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lxj.androidktx.core.dp2px
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.expansion.otherwise
import com.uber.baselibrary.expansion.then
import com.uber.baselibrary.mvp.BaseMVPFragment
import com.uber.baselibrary.util.MoneyUtils
import com.uber.baselibrary.widget.RecyclerAdapter
import com.uber.baselibrary.widget.RecyclerHolder
import com.uber.baselibrary.widget.SpaceDecoration
import com.milavex.R
import com.milavex.http.UberApi
import com.milavex.http.service.OrderService
import com.milavex.module.myself.OrderDetailActivity
import com.milavex.module.myself.entity.OrderItem
import com.milavex.module.myself.presenter.OrderPresenter

class OrderFragment : BaseMVPFragment<OrderPresenter>() {

    companion object {

        /**
         * Argument key that `newInstance` writes and `onViewCreated` reads into `pay_status`.
         */
        const val KEY_PAY_TYPE = "key_pay_type"

        /**
         * 用户端
         */
        const val TYPE_USER = 1
        /**
         * 跑腿端
         */
        const val TYPE_SHOPPER = 2
        /**
         * 已支付
         */
        const val TYPE_PAID = 1
        /**
         * 已完成
         */
        const val TYPE_FINISHED = 2

        /**
         * Builds a fragment whose arguments carry the pay status; for example,
         * `newInstance(TYPE_FINISHED)` makes every request send 2 as the pay status.
         */
        fun newInstance(pay_type: Int): OrderFragment {
            val fragment = OrderFragment()
            val bundle = Bundle()
            bundle.putInt(KEY_PAY_TYPE, pay_type)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Set in `onAttach`, so it is ready before `onViewCreated` builds the adapter and layout
     * manager with it.
     */
    private lateinit var mContext: Context

    private lateinit var mOrderList: RecyclerView
    private lateinit var mRefreshLayout: SmartRefreshLayout
    private lateinit var mTvEmpty: LinearLayout
    private lateinit var mTvError: LinearLayout

    private lateinit var mAdapter: RecyclerAdapter<OrderItem>

    /**
     * Sent as the pay-status filter in every request. `TYPE_PAID` and `TYPE_USER` share the value
     * 1, and `TYPE_FINISHED` and `TYPE_SHOPPER` share 2, so a value's meaning depends on the field
     * that holds it.
     */
    private var pay_status = TYPE_PAID
    //页码
    private var page = 1
    //是否是判断为用户
    private var is_user = TYPE_USER

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Falls back to `TYPE_PAID` only when the fragment has no arguments at all.
        pay_status = arguments?.getInt(KEY_PAY_TYPE) ?: TYPE_PAID
        mOrderList = view.findViewById(R.id.orderList)
        mRefreshLayout = view.findViewById(R.id.refreshLayout)
        mTvEmpty = view.findViewById(R.id.emptyList)
        mTvError = view.findViewById(R.id.netWorkError)

        mRefreshLayout.setOnRefreshListener {
            page = 1
            getOrderList(true)
            // Closes the refresh indicator after a fixed 1000 ms delay, however long the request
            // takes to answer.
            mRefreshLayout.finishRefresh(1000)
        }
        mRefreshLayout.setOnLoadMoreListener {
            // `page` is advanced before the request and is rolled back if it fails, so the next
            // attempt requests the same page again.
            page++
            getOrderList(false)
            mRefreshLayout.finishLoadMore(1000)
        }
        // The factory looks up the three text views once per holder, so `setData` only fills them
        // when a row is rebound.
        mAdapter = RecyclerAdapter(mContext) { _adapter, parent, _ ->
            val view = _adapter.getView(R.layout.order_item, parent)
            val title = view.findViewById<TextView>(R.id.order_title)
            val time = view.findViewById<TextView>(R.id.order_time)
            val cost = view.findViewById<TextView>(R.id.order_cost)

            object : RecyclerHolder<OrderItem>(view) {
                override fun setData(view: View, data: OrderItem, position: Int) {
                    title.text = data.title
                    time.text = "${data.add_time}注册"
                    // `price` holds fen and is shown in yuan, with null treated as 0. For example,
                    // 1250 is displayed as the yuan amount produced by `FenToYuan`.
                    cost.text = "付款：￥${MoneyUtils.FenToYuan(data.price ?: 0)}"
                }
            }
        }
        mOrderList.layoutManager = LinearLayoutManager(mContext)
        mOrderList.adapter = mAdapter
        // Adds 15 dp of spacing, converted to pixels, between rows.
        mOrderList.addItemDecoration(SpaceDecoration(mContext.dp2px(15)))
        mAdapter.setOnItemClick { _, position ->
            val intent = Intent(mContext, OrderDetailActivity::class.java)
            // A null id is sent as 0. The user type sent is the one the list was last loaded with,
            // so after `refresh` the detail screen gets the toggled value.
            intent.putExtra("order_id", mAdapter.dataList.get(position).id ?: 0)
            intent.putExtra("user_type", is_user)
            startActivity(intent)
        }
        // Every newly created view starts from page 1 as a user, even if `refresh` had toggled
        // `is_user` before the view was recreated.
        page = 1
        is_user = TYPE_USER
        loadData()
    }

    /**
     * Each call flips the user type and reloads from page 1. For example, `TYPE_USER` (1) becomes
     * `TYPE_SHOPPER` (2), and the next call sets it back to 1.
     */
    fun refresh() {
        page = 1
        is_user = if (is_user == TYPE_USER) {
            TYPE_SHOPPER
        } else {
            TYPE_USER
        }
        loadData()
    }

    override fun getContainerViewId(): Int {
        return R.layout.fragment_order
    }

    /**
     * Shows the progress and the list, hides both placeholder views, then requests the first page
     * as a refresh so the old rows are replaced.
     */
    private fun loadData() {
        showProgress()
        mOrderList.visibility = View.VISIBLE
        mTvEmpty.visibility = View.GONE
        mTvError.visibility = View.GONE

        getOrderList(true)
    }

    /**
     * `isRefresh` decides whether rows are replaced or appended and whether a failure rolls `page`
     * back; the first load and pull-to-refresh pass true.
     */
    private fun getOrderList(isRefresh:Boolean) {
        UberApi.getInstance().create(OrderService::class.java)
                .getOrderList(this.page, 20, this.pay_status, is_user)
                .execute {
                    onNext { payload ->
                        hideProgress()
                        payload.isOk then {
                            // A successful answer with no payload is handled like an empty page,
                            // and existing rows are not cleared.
                            if (payload.data == null) {
                                loadEmpty()
                            } else {
                                payload.data?.apply {
                                    // An empty first page clears the old rows so the empty view
                                    // shows; an empty later page keeps the loaded rows, because
                                    // `loadEmpty` only switches views when the list is empty.
                                    if (data.isNullOrEmpty()) {
                                        if (isRefresh) {
                                            mAdapter.dataList.clear()
                                            mAdapter.notifyDataSetChanged()
                                        }
                                        loadEmpty()
                                    } else {
                                        data?.let { loadSuccess(it, isRefresh) }
                                    }
                                }
                            }
                        } otherwise {
                            // A rejected answer during load-more undoes the earlier `page++`, for
                            // example from page 3 back to 2. A refresh keeps page 1.
                            if (!isRefresh) page--
                            loadFail()
                        }
                    }

                    // Errors reported by the request take the same rollback and failure path as a
                    // rejected answer.
                    onError {
                        if (!isRefresh) page--
                        loadFail()
                    }
                }
    }

    private fun loadSuccess(list: List<OrderItem>,isRefresh: Boolean) {
        hideProgress()
        // A refresh replaces the rows, while load-more appends; for example, 20 loaded rows plus a
        // second page of 20 gives 40.
        if (isRefresh) {
            mAdapter.dataList.clear()
        }
        mAdapter.dataList.addAll(list)
        mAdapter.notifyDataSetChanged()

        mOrderList.visibility = View.VISIBLE
        mTvEmpty.visibility = View.GONE
        mTvError.visibility = View.GONE
    }

    /**
     * Hides the progress and, only when no rows are held, swaps the list for the empty view.
     */
    private fun loadEmpty() {
        hideProgress()
        if (mAdapter.dataList.isEmpty()) {
            mOrderList.visibility = View.GONE
            mTvEmpty.visibility = View.VISIBLE
            mTvError.visibility = View.GONE
        }
    }

    private fun loadFail() {
        hideProgress()
        // If rows are already shown, a failed refresh or load-more keeps them and shows no error
        // view. The network-error view replaces the list only when it is empty.
        if (mAdapter.dataList.isEmpty()) {
            mOrderList.visibility = View.GONE
            mTvEmpty.visibility = View.GONE
            mTvError.visibility = View.VISIBLE
        }
    }
}
