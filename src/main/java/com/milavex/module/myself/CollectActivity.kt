/*
 * Shows a paged list of collected store items, fetched 20 at a time, with pull-to-refresh,
 * load-more, a per-row control that cancels the collection, and row taps that open task details.
 * onCreate wires the views, listeners and adapter, then starts the first fetch. getStoreList
 * requests the current page and sends the result to loadSuccess, loadEmpty or loadFail, which
 * switch between the list, the empty view and the error view. The page counter and the adapter's
 * dataList are the shared state: refresh resets the page and replaces the rows, while load-more
 * advances the page and appends.
 */
package com.milavex.module.myself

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
import com.uber.baselibrary.common.BaseActivity
import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.util.SetStatusBarColor
import com.uber.baselibrary.widget.RecyclerAdapter
import com.uber.baselibrary.widget.RecyclerHolder
import com.uber.baselibrary.widget.SpaceDecoration
import com.milavex.R
import com.milavex.http.UberApi
import com.milavex.http.service.MyServiceService
import com.milavex.module.myself.entity.StoreItem
import com.milavex.module.plaza.startTaskDetailsActivity
import de.hdodenhof.circleimageview.CircleImageView

class CollectActivity : BaseActivity() {

    private lateinit var mStoreList: RecyclerView
    private lateinit var mRefreshLayout: SmartRefreshLayout
    private lateinit var mAdapter: RecyclerAdapter<StoreItem>
    private lateinit var mBack: ImageView
    private lateinit var mTvEmpty: LinearLayout
    private lateinit var mTvError: LinearLayout

    /**
     * Page sent to getStoreList. It starts at 1, refresh resets it to 1, and each load-more
     * increments it first; it is stepped back when that request fails, but not when it comes
     * back empty.
     */
    private var page = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_collect)
        SetStatusBarColor(this, R.color.white)
        mBack = findViewById(R.id.contact_back)
        mBack.setOnClickListener {
            finish()
        }
        mStoreList = findViewById(R.id.collectList)
        mRefreshLayout = findViewById(R.id.refreshLayout)
        mTvEmpty = findViewById(R.id.emptyList)
        mTvError = findViewById(R.id.netWorkError)
        // Refresh resets the page before fetching and passes true so loadSuccess clears the old
        // rows. finishRefresh(1000) ends the indicator after a fixed delay, whether or not the
        // request has returned.
        mRefreshLayout.setOnRefreshListener {
            page = 1
            getStoreList(true)
            mRefreshLayout.finishRefresh(1000)
        }
        // Passing false makes loadSuccess append, so after a first page of 20 items this requests
        // page 2 and adds its items after them.
        mRefreshLayout.setOnLoadMoreListener {
            page += 1
            getStoreList(false)
            mRefreshLayout.finishLoadMore(1000)
        }
        // Each created row looks up its child views once and captures them in the holder, so
        // setData only binds values.
        mAdapter = RecyclerAdapter(this) { _adapter, parent, _ ->
            val view = _adapter.getView(R.layout.collect_item, parent)
            val icon: ImageView = view.findViewById(R.id.collect_icon)
            val title: TextView = view.findViewById(R.id.collect_name)
            val ownerIcon: CircleImageView = view.findViewById(R.id.owner_icon)
            val ownerName: TextView = view.findViewById(R.id.owner_name)
            val count: TextView = view.findViewById(R.id.goods_count)
            val isStore: ImageView = view.findViewById(R.id.collect_is_store)
            object : RecyclerHolder<StoreItem>(view) {
                override fun setData(view: View, data: StoreItem, position: Int) {
                    Glide.with(this@CollectActivity).load(data.task_pic).into(icon)
                    title.text = data.task_title
                    Glide.with(this@CollectActivity).load(data.user_pic).error(R.mipmap.icon_default_avatar).into(ownerIcon)
                    ownerName.text = data.user_name
                    // A null task_count is shown as 0.
                    count.text = "共" + (data.task_count ?: 0) + "个商品"
                    // Tapping the marker cancels the collection and drops the item from the list
                    isStore.setOnClickListener {
                        // A null up_task_id is sent as 0. The row is removed only when the
                        // response reports isOk, so an error leaves the list unchanged.
                        UberApi.getInstance().create(MyServiceService::class.java)
                                .getStoreSetting(data.up_task_id ?: 0)
                                .execute {
                                    onNext {
                                        if (this.isOk()) {
                                            this@CollectActivity.showSuccess("", "取消成功")
                                            mAdapter.dataList.remove(data)
                                            mAdapter.notifyDataSetChanged()
                                        } else {
                                            this@CollectActivity.showError("", "取消失败")
                                        }
                                    }

                                    onError {
                                        this@CollectActivity.showError("", "取消失败")
                                    }
                                }
                    }
                }
            }
        }

        mStoreList.layoutManager = LinearLayoutManager(this)
        mStoreList.adapter = mAdapter
        mStoreList.addItemDecoration(SpaceDecoration(mStoreList.dp2px(10)))

        // Index i reads dataList directly, so it relies on the adapter having been notified of
        // every change to that list. A null up_task_id opens details with 0.
        mAdapter.setOnItemClick { _, i ->
            startTaskDetailsActivity(mAdapter.dataList[i].up_task_id ?: 0)
        }

        // While the progress indicator runs, the list is shown and the empty and error views are
        // hidden. The first fetch uses page 1 with isRefresh false, which appends to the
        // still-empty list.
        showProgress()
        mStoreList.visibility = View.VISIBLE
        mTvEmpty.visibility = View.GONE
        mTvError.visibility = View.GONE
        getStoreList(false)
    }

    /**
     * A successful response whose inner data is null or empty goes to loadEmpty. A response that
     * is not ok, or a transport error, goes to loadFail.
     */
    private fun getStoreList(isRefresh: Boolean) {

        UberApi.getInstance().create(MyServiceService::class.java)
                .getStoreList(page, 20)
                .execute {
                    onNext {
                        hideProgress()
                        if (this.isOk()) {
                            if (this.data?.data.isNullOrEmpty()) {
                                if (isRefresh) {
                                    mAdapter.dataList.clear()
                                    mAdapter.notifyDataSetChanged()
                                }
                                loadEmpty()
                            } else {
                                this.data?.data?.let { loadSuccess(it, isRefresh) }
                            }
                        } else {
                            if (page > 1) page -= 1
                            loadFail()
                        }
                    }

                    onError {
                        if (page > 1) page -= 1
                        loadFail()
                    }
                }
    }

    /**
     * When isRefresh is true, the rows are cleared before the new ones are added; otherwise the
     * new page is appended.
     */
    internal fun loadSuccess(list: List<StoreItem>, isRefresh: Boolean) {
        hideProgress()
        if (isRefresh) mAdapter.dataList.clear()
        mAdapter.dataList.addAll(list)
        mAdapter.notifyDataSetChanged()
        mStoreList.visibility = View.VISIBLE
        mTvEmpty.visibility = View.GONE
        mTvError.visibility = View.GONE
    }

    /**
     * Switches to the empty view only when no rows are loaded yet, so an empty load-more page
     * keeps the existing rows on screen.
     */
    internal fun loadEmpty() {
        hideProgress()
        if (mAdapter.dataList.isEmpty()) {
            mStoreList.visibility = View.GONE
            mTvEmpty.visibility = View.VISIBLE
            mTvError.visibility = View.GONE
        }
    }

    /**
     * The error view replaces the list only when nothing is loaded; a failed load-more keeps the
     * current rows visible.
     */
    internal fun loadFail() {
        hideProgress()
        if (mAdapter.dataList.isEmpty()) {
            mStoreList.visibility = View.GONE
            mTvEmpty.visibility = View.GONE
            mTvError.visibility = View.VISIBLE
        }
    }
}
