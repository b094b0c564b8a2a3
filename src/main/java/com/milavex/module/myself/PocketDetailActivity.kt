/*
 * Shows a paged list of pocket records fetched from MyServiceService.getPocketList, twenty rows
 * per request. onCreate binds the views, builds the row adapter and wires pull-to-refresh and
 * load-more to getPocketList. Each response then goes to loadSuccess, loadEmpty or loadFail. The
 * shared page counter decides which page is requested, and the adapter's dataList is the only
 * store of rows. The empty and error views replace the list only while that store is empty.
 */
package com.milavex.module.myself

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.uber.baselibrary.common.BaseActivity
import com.uber.baselibrary.expansion.OtherWise
import com.uber.baselibrary.expansion.WhitData
import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.util.MoneyUtils
import com.uber.baselibrary.util.SetStatusBarColor
import com.uber.baselibrary.widget.RecyclerAdapter
import com.uber.baselibrary.widget.RecyclerHolder
import com.uber.baselibrary.widget.SpaceDecoration
import com.milavex.R
import com.milavex.http.UberApi
import com.milavex.http.service.MyServiceService
import com.milavex.module.myself.entity.PocketItem
import org.jetbrains.anko.textColor

/**
 * 描述：   口袋明细
 */
class PocketDetailActivity : BaseActivity() {

    /**
     * Holds every row shown so far: a refresh clears it and load-more appends to it, and whether
     * it is empty decides if the empty or error view may appear.
     */
    private lateinit var mAdapter: RecyclerAdapter<PocketItem>
    //  返回
    private lateinit var mBack: ImageView
    //  明细列表
    private lateinit var mDetailList: RecyclerView
    //  下拉刷新
    private lateinit var mRefreshLayout: SmartRefreshLayout
    //  空视图
    private lateinit var mTvEmpty: LinearLayout
    //  异常视图
    private lateinit var mTvError: LinearLayout

    //  页码
    private var page = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pocket_detail)
        SetStatusBarColor(this, R.color.white)

        mBack = findViewById(R.id.contact_back)
        mDetailList = findViewById(R.id.pocketDetailList)
        mRefreshLayout = findViewById(R.id.refreshLayout)
        mTvEmpty = findViewById(R.id.emptyList)
        mTvError = findViewById(R.id.netWorkError)

        mBack.setOnClickListener { finish() }

        // Each holder looks up its three TextViews once when it is created, and setData then fills
        // them for every item bound to it.
        mAdapter = RecyclerAdapter(this){_adapter, parent, type ->
            val pocketView = _adapter.getView(R.layout.pocket_detail_item, parent)
            val pocketType = pocketView.findViewById<TextView>(R.id.pocket_type)
            val pocketTime = pocketView.findViewById<TextView>(R.id.pocket_time)
            val pocketAmount = pocketView.findViewById<TextView>(R.id.pocket_amount)
            val pocketAmountColors = pocketAmount.textColors
            object : RecyclerHolder<PocketItem>(pocketView){

                @SuppressLint("ResourceAsColor")
                override fun setData(view: View, data: PocketItem, position: Int) {
                    // Types 5 and 6 choose the amount colour; whatever the type, the label finally
                    // shown comes from type_name.
                    if (data.type == 5) {
                        pocketType.text = "提现"
                        pocketAmount.textColor = Color.parseColor("#ff2cc2a5")
                    } else if (data.type == 6) {
                        pocketType.text = "充值"
                        pocketAmount.textColor = Color.parseColor("#ff2e384d")
                    } else {
                        pocketAmount.setTextColor(pocketAmountColors)
                    }
                    pocketType.text = data.type_name
                    pocketTime.text = data.add_time
                    // The sign comes from is_positive: 0 gives "-" and any other value gives "+".
                    // A null amount is treated as 0 before MoneyUtils.FenToYuan formats it, and
                    // the yuan suffix is appended.
                    pocketAmount.text = "${if(data.is_positive == 0) "-" else "+"}${MoneyUtils.FenToYuan(data.amount?:0)}元"
                }
            }
        }

        mDetailList.layoutManager = LinearLayoutManager(this)
        mDetailList.adapter = mAdapter
        mDetailList.addItemDecoration(SpaceDecoration(0))

        //  下拉刷新 & 加载数据
        mRefreshLayout.setOnRefreshListener {
            // Refresh restarts at page 1 and passes true, so loadSuccess replaces the rows instead
            // of appending to them.
            page = 1
            getPocketList(true)
            // The refresh indicator closes after a fixed 1000 ms, whenever the request happens to
            // return.
            mRefreshLayout.finishRefresh(1000)
        }

        mRefreshLayout.setOnLoadMoreListener {
            // Load-more asks for the next page (for example, 2 becomes 3) and passes false, so its
            // rows are appended.
            page += 1
            getPocketList(false)
            mRefreshLayout.finishLoadMore(1000)
        }

        // The first load is page 1 treated as a refresh, with the list visible and both
        // placeholder views hidden until a result arrives.
        page = 1

        //  显示加载
        showProgress()

        mDetailList.visibility = View.VISIBLE
        mTvEmpty.visibility = View.GONE
        mTvError.visibility = View.GONE

        getPocketList(true)
    }

    /**
     * 请求口袋明细
     * @param isRefresh 是否下拉刷新
     */
    private fun getPocketList(isRefresh: Boolean) {
        val uberApi = UberApi.getInstance().create(MyServiceService::class.java)

        // The page value is read when this call is made, so callers must update page before
        // calling.
        uberApi.getPocketList(page, 20).execute {

            onNext {
                //  隐藏加载圈
                hideProgress()
                // On a successful response with non-null data, an empty or null list goes to
                // loadEmpty and any other list goes to loadSuccess. A successful response with
                // null data only hides the progress, and a response that is not ok ends in
                // loadFail.
                val ext = if (it.isOk()) {
                    val returnData = it.data
                    if (returnData?.data.isNullOrEmpty() && !isRefresh) page -= 1
                    if (returnData != null) {
                        if (returnData.data.isNullOrEmpty()) {
                            if (isRefresh) {
                                mAdapter.dataList.clear()
                                mAdapter.notifyDataSetChanged()
                            }
                            loadEmpty()
                        } else returnData.data?.let { it1 -> loadSuccess(it1, isRefresh) }
                    }
                    WhitData(returnData)
                } else {
                    OtherWise
                }

                when(ext){
                    is OtherWise -> {
                        if (!isRefresh) page -= 1
                        loadFail()
                    }
                    is WhitData -> ext.data
                }
            }

            // Errors reported through execute also end in loadFail.
            onError {
                if (!isRefresh) page -= 1
                loadFail()
            }
        }

    }

    /**
     * 当请求成功时
     * @param list 返回的列表数据
     * @param isRefresh 是否是下拉刷新
     */
    private fun loadSuccess(list: List<PocketItem>, isRefresh: Boolean){
        hideProgress()
        // On refresh the old rows are dropped before the new page is added; on load-more they are
        // kept.
        if (isRefresh) mAdapter.dataList.clear()

        mAdapter.dataList.addAll(list)
        mAdapter.notifyDataSetChanged()

        mDetailList.visibility = View.VISIBLE
        mTvEmpty.visibility = View.GONE
        mTvError.visibility = View.GONE
    }

    /**
     * 设置空视图
     */
    private fun loadEmpty() {
        hideProgress()
        // The empty view replaces the list only when no rows are left: a refresh clears the old
        // rows first, while an empty later page leaves the existing rows on screen.
        if (mAdapter.dataList.isEmpty()) {
            mDetailList.visibility = View.GONE
            mTvEmpty.visibility = View.VISIBLE
            mTvError.visibility = View.GONE
        }
    }

    /**
     * 设置异常视图
     */
    private fun loadFail() {
        hideProgress()
        // Failures follow the same rule: a failed load-more keeps the rows already shown instead
        // of switching to the error view.
        if (mAdapter.dataList.isEmpty()) {
            mDetailList.visibility = View.GONE
            mTvEmpty.visibility = View.GONE
            mTvError.visibility = View.VISIBLE
        }
    }
}
