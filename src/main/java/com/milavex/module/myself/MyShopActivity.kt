/*
 * Shows the logged-in user's shops in a pull-to-refresh list, where each shop can be added,
 * edited, deleted or opened. onCreate wires the views and listeners, then loads the first page.
 * getShopList fetches a page of 20 and passes the result to loadSuccess, loadEmpty or loadFail,
 * which switch between the list, the empty view and the error view. Adding and editing go through
 * BindShopActivity with request codes 1 and 2, and onActivityResult then updates the adapter's
 * dataList in place. The page counter, mModifyIndex and dataList are shared by refresh, load-more,
 * delete and result handling.
 */
package com.milavex.module.myself

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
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
import com.milavex.http.UserUtils
import com.milavex.http.service.MyServiceService
import com.milavex.module.myself.entity.ShopItem

class MyShopActivity : BaseActivity() {
    lateinit var mAdapter: RecyclerAdapter<ShopItem>
    /**
     * The page number starts at 1. Refresh resets it to 1 and load-more increments it before
     * requesting, so the first load-more asks for page 2.
     */
    private var page = 1
    private lateinit var mBack: ImageView
    private lateinit var mShopList: RecyclerView
    private lateinit var mShopAdd: TextView
    private lateinit var mRefreshLayout: SmartRefreshLayout
    private lateinit var mTvEmpty: LinearLayout
    private lateinit var mTvError: LinearLayout
    /**
     * Holds the adapter position of the row whose edit button was tapped last, or -1 before any
     * edit. Request code 2 in onActivityResult replaces the row at this index.
     */
    var mModifyIndex = -1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_shop)
        SetStatusBarColor(this, R.color.white)
        mBack = findViewById(R.id.contact_back)
        mShopList = findViewById(R.id.shopList)
        mShopAdd = findViewById(R.id.shop_add)
        mRefreshLayout = findViewById(R.id.refreshLayout)
        mTvEmpty = findViewById(R.id.emptyList)
        mTvError = findViewById(R.id.netWorkError)
        mShopAdd.setOnClickListener {
            val intent = Intent(this, BindShopActivity::class.java)
            // Type 0 with request code 1 means adding a new shop. Editing sends type 1 with
            // request code 2.
            intent.putExtra("type", 0)
            startActivityForResult(intent, 1)
        }
        mRefreshLayout.setOnRefreshListener {
            page = 1
            // Passing true makes loadSuccess clear the old rows before adding the first page.
            getShopList(true)
            // The refresh spinner is closed after a fixed 1000 ms delay, whether or not the
            // request has answered by then.
            mRefreshLayout.finishRefresh(1000)
        }
        mRefreshLayout.setOnLoadMoreListener {
            page++
            getShopList(false)
            mRefreshLayout.finishLoadMore(1000)
        }
        mBack.setOnClickListener {
            finish()
        }
        // The child views are looked up once for each created row view. setData rebinds them on
        // every bind, so the click listeners capture the current data and position.
        mAdapter = RecyclerAdapter(this) { _adapter, parent, _ ->
            val itemView = _adapter.getView(R.layout.shop_item, parent)
            val icon = itemView.findViewById<ImageView>(R.id.shop_icon)
            val name = itemView.findViewById<TextView>(R.id.shop_name)
            val state = itemView.findViewById<TextView>(R.id.shop_state)
            val delete = itemView.findViewById<TextView>(R.id.shop_delete)
            val edit = itemView.findViewById<TextView>(R.id.shop_edit)
            object : RecyclerHolder<ShopItem>(itemView) {
                override fun setData(view: View, data: ShopItem, position: Int) {
                    Glide.with(this@MyShopActivity).load(data.logo).into(icon)
                    name.text = data.name
                    // The link label takes precedence over the QR-code label. For example, with an
                    // empty url and a non-empty logo, the state shows the QR-code text; with
                    // neither, it is blank.
                    if (!data.url.isNullOrEmpty()) {
                        state.text = "已绑定链接"
                    } else if (!data.logo.isNullOrEmpty()) {
                        state.text = "已上传二维码"
                    } else {
                        state.text = ""
                    }
                    delete.setOnClickListener {
                        MaterialDialog(this@MyShopActivity)
                                .title(text = "确认删除?")
                                .positiveButton(text = "确认") {
                                    it.dismiss()
                                    showProgress()
                                    val mShopService = UberApi.instance.create(MyServiceService::class.java)
                                    // A shop with a null id is sent as id 0.
                                    mShopService.deleteShop(data.id ?: 0).execute {
                                        onNext {
                                            hideProgress()
                                            if (isOk()) {
                                                showSuccess("", "删除成功")
                                                // The row is removed by object equality rather than
                                                // by position, so the first element equal to data is
                                                // the one dropped.
                                                mAdapter.dataList.remove(data)
                                                mAdapter.notifyDataSetChanged()
                                            } else {
                                                showError("", "删除失败")
                                            }
                                        }
                                        onError {
                                            hideProgress()
                                            showError("", "删除失败")
                                        }
                                    }
                                }
                                .negativeButton(text = "取消") {
                                    it.dismiss()
                                }
                                .show()
                    }
                    edit.setOnClickListener {
                        // The position is stored before the launch so the result for request code
                        // 2 knows which row to replace.
                        mModifyIndex = position
                        val intent = Intent(this@MyShopActivity, BindShopActivity::class.java)
                        intent.putExtra("type", 1)
                        intent.putExtra("data", data)
                        startActivityForResult(intent, 2)

                    }
                }

            }
        }


        mShopList.layoutManager = LinearLayoutManager(this)
        mShopList.adapter = mAdapter
        mShopList.addItemDecoration(SpaceDecoration(mShopList.dp2px(10)))
        mAdapter.setOnItemClick { view, i ->
            val item = mAdapter.dataList[i]
            // A null type falls back to 1 when the shop is opened.
            ShopUtil.goToShop(this, item.type ?: 1, item.shop_id, item.url, item.logo)
        }

        // The first load passes false, which is harmless because the list is still empty and
        // appending is the same as replacing.
        showProgress()
        mShopList.visibility = View.VISIBLE
        mTvEmpty.visibility = View.GONE
        mTvError.visibility = View.GONE
        getShopList(false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            val shop = data?.getSerializableExtra("data") as? ShopItem
            if (shop != null) {
                // If the list was empty, the empty or error view may be showing, so the list is
                // made visible again before the new shop is inserted.
                if (mAdapter.dataList.size == 0) {
                    mShopList.visibility = View.VISIBLE
                    mTvEmpty.visibility = View.GONE
                    mTvError.visibility = View.GONE
                }
                // The new shop goes to the top, and the list scrolls there so it can be seen.
                mAdapter.dataList.add(0, shop)
                mAdapter.notifyDataSetChanged()
                mShopList.smoothScrollToPosition(0)
            }
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            val shop = data?.getSerializableExtra("data") as? ShopItem
            if (shop != null) {
                // Removing and then inserting at the same index replaces the edited row in place.
                // This requires mModifyIndex to still point at a valid position.
                mAdapter.dataList.removeAt(mModifyIndex)
                mAdapter.dataList.add(mModifyIndex, shop)
                mAdapter.notifyDataSetChanged()
            }
        }
    }

    private fun getShopList(isRefresh: Boolean) {
        val mShopService = UberApi.instance.create(MyServiceService::class.java)
        // The page size is fixed at 20. UserUtils.user must be set, because the !! operator throws
        // if it is null.
        mShopService.getShopList(page, 20, UserUtils.user!!.id).execute {
            onNext {
                hideProgress()
                if (isOk()) {
                    val items = data?.data
                    // A null or empty page goes to loadEmpty. On refresh the old rows are cleared
                    // first so the empty view shows; on load-more the page counter is rolled back
                    // and the loaded rows stay.
                    if (items.isNullOrEmpty()) {
                        if (isRefresh) {
                            mAdapter.dataList.clear()
                            mAdapter.notifyDataSetChanged()
                        } else {
                            page--
                        }
                        loadEmpty()
                    } else {
                        loadSuccess(items, isRefresh)
                    }
                } else {
                    if (!isRefresh) page--
                    loadFail()
                }
            }
            onError {
                // The progress indicator is hidden inside loadFail.
                if (!isRefresh) page--
                loadFail()
            }
        }
    }

    private fun loadSuccess(list: List<ShopItem>, isRefresh: Boolean) {
        hideProgress()
        if (isRefresh) {
            // Clearing happens only on refresh, so load-more pages accumulate in order.
            mAdapter.dataList.clear()
        }
        mAdapter.dataList.addAll(list)
        mAdapter.notifyDataSetChanged()
        mShopList.visibility = View.VISIBLE
        mTvEmpty.visibility = View.GONE
        mTvError.visibility = View.GONE
    }

    private fun loadEmpty() {
        hideProgress()
        // The empty view appears only when nothing is loaded at all.
        if (mAdapter.dataList.isEmpty()) {
            mShopList.visibility = View.GONE
            mTvEmpty.visibility = View.VISIBLE
            mTvError.visibility = View.GONE
        }
    }

    private fun loadFail() {
        hideProgress()
        // A failed load-more keeps the loaded rows visible. The error view replaces the list only
        // when there are no rows.
        if (mAdapter.dataList.isEmpty()) {
            mShopList.visibility = View.GONE
            mTvEmpty.visibility = View.GONE
            mTvError.visibility = View.VISIBLE
        }
    }
}
