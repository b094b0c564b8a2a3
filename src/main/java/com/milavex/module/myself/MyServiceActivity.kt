/*
 * Shows the current user's own service listings in a paged, pull-to-refresh list, with actions to
 * add, edit, delete and open each entry. onCreate binds the views and listeners, builds the
 * adapter whose row holder sends delete requests and launches editing, then fetches the first
 * page. getServiceList passes each response to loadSuccess, loadEmpty or loadFail, which check the
 * adapter's list to decide which of the list, empty and error panels to show. The page and
 * mEditIndex fields are shared state: refresh and load-more change page, and an edit tap sets
 * mEditIndex for onActivityResult to read. Items returned from the publish screen are merged into
 * the list locally, without fetching again.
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
import com.milavex.module.myself.entity.ServiceItem
import com.milavex.module.plaza.startTaskDetailsActivity

class MyServiceActivity : BaseActivity() {

    private lateinit var mBack: ImageView
    private lateinit var mServiceAdd: TextView
    private lateinit var mServiceList: RecyclerView
    private lateinit var mMyShop: TextView
    private lateinit var mRefreshLayout: SmartRefreshLayout
    private lateinit var mTvEmpty: LinearLayout
    private lateinit var mTvError: LinearLayout
    /**
     * One-based page number sent to the server. Refresh resets it to 1, and load-more increments
     * it before fetching, so the first scroll-down asks for page 2.
     */
    private var page = 1
    lateinit var mAdapter: RecyclerAdapter<ServiceItem>
    /**
     * Adapter position of the row being edited, or -1 before any edit tap. onActivityResult reads
     * it for request code 2.
     */
    var mEditIndex = -1

    companion object {
        /**
         * Intent extra key that onActivityResult reads the returned ServiceItem from.
         */
        const val DATA = "data"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_service)

        SetStatusBarColor(this, R.color.white)

        mBack = findViewById(R.id.contact_back)
        mServiceAdd = findViewById(R.id.service_add)
        mServiceList = findViewById(R.id.serviceList)
        mMyShop = findViewById(R.id.tv_store)
        mRefreshLayout = findViewById(R.id.refreshLayout)
        mTvEmpty = findViewById(R.id.emptyList)
        mTvError = findViewById(R.id.netWorkError)

        // Passing true makes loadSuccess clear the old rows before adding new ones.
        // finishRefresh(1000) stops the spinner after a fixed delay, not when the request returns.
        mRefreshLayout.setOnRefreshListener {
            page = 1
            getServiceList(true)
            mRefreshLayout.finishRefresh(1000)
        }
        // Passing false makes the new page append to the rows already loaded.
        mRefreshLayout.setOnLoadMoreListener {
            page++
            getServiceList(false)
            mRefreshLayout.finishLoadMore(1000)
        }

        mBack.setOnClickListener { finish() }
        mServiceAdd.setOnClickListener {
            val intent = Intent(this, PublishServiceActivity::class.java)
            // Request code 1 marks an add, so onActivityResult inserts the returned item at the
            // top.
            startActivityForResult(intent, 1)
        }
        mMyShop.setOnClickListener {
            val intent = Intent(this, MyShopActivity::class.java)
            startActivity(intent)
        }
        mAdapter = RecyclerAdapter(this, { _adapter, parent, _ ->
            object : RecyclerHolder<ServiceItem>(_adapter.getView(R.layout.service_item, parent)) {

                val title = itemView.findViewById<TextView>(R.id.service_title)
                val tag = itemView.findViewById<TextView>(R.id.service_tag)
                val time = itemView.findViewById<TextView>(R.id.service_time)
                val count = itemView.findViewById<TextView>(R.id.service_watch)
                val delete = itemView.findViewById<TextView>(R.id.service_delete)
                val edit = itemView.findViewById<TextView>(R.id.service_edit)

                override fun setData(view: View, data: ServiceItem, position: Int) {
                    title.text = data.title
                    // Only types 1 and 2 set the tag text. Any other value leaves the text the
                    // recycled holder already had.
                    when (data.type) {
                        1 -> tag.text = "实体商品"
                        2 -> tag.text = "服务"
                    }
                    time.text = data.add_time
                    // A null order count is shown as "0".
                    count.text = (data.order_count ?: 0).toString()
                    delete.setOnClickListener {
                        MaterialDialog(this@MyServiceActivity).title(text = "确认删除?")
                            .positiveButton(text = "确认") { dialog ->
                                dialog.dismiss()
                                showProgress()
                                val service = UberApi.getInstance().create(MyServiceService::class.java)
                                // A null id is sent as 0.
                                service.deleteService(data.id ?: 0).execute {
                                    onNext {
                                        hideProgress()
                                        if (it.isOk) {
                                            showSuccess("", "删除成功")
                                            // Removes the item by equality rather than by the
                                            // bound position, so the right row goes even if
                                            // positions changed after binding.
                                            mAdapter.getDataList().remove(data)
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
                            .negativeButton(text = "取消") { dialog ->
                                dialog.dismiss()
                            }
                            .show()
                    }
                    edit.setOnClickListener {
                        // Saves the bound position so the edited item can replace this row when
                        // the editor returns. The editor opens with type 1 and the service id,
                        // under request code 2.
                        mEditIndex = position
                        val intent = Intent(this@MyServiceActivity, PublishServiceActivity::class.java)
                        intent.putExtra("type", 1)
                        intent.putExtra("service_id", data.id ?: 0)
                        startActivityForResult(intent, 2)
                    }
                }

            }
        })
        mServiceList.layoutManager = LinearLayoutManager(this)
        mServiceList.adapter = mAdapter
        // Adds a 10 dp gap between rows.
        mServiceList.addItemDecoration(SpaceDecoration(mServiceList.dp2px(10)))
        mAdapter.setOnItemClick { view, i ->
            startTaskDetailsActivity(mAdapter.getDataList().get(i).id ?: 0)
        }
        // The first load shows the progress indicator and the list panel, then fetches page 1
        // without clearing, so it appends into the empty adapter.
        showProgress()
        mServiceList.visibility = View.VISIBLE
        mTvEmpty.visibility = View.GONE
        mTvError.visibility = View.GONE
        getServiceList(false)
    }

    private fun getServiceList(isRefresh: Boolean) {

        val service = UberApi.getInstance().create(MyServiceService::class.java)
        // Asks for 20 items per page for the logged-in user's id, or 0 when there is no user.
        service.getServiceList(page, 20, UserUtils.getUser()?.id ?: 0).execute {
            onNext {
                hideProgress()
                if (it.isOk) {
                    // A null or empty inner list counts as empty. On refresh the old rows are
                    // cleared first so the empty panel shows; on load-more the page counter is
                    // rolled back and the loaded rows stay.
                    if (it.data?.data == null || it.data?.data!!.isEmpty()) {
                        if (isRefresh) {
                            mAdapter.getDataList().clear()
                            mAdapter.notifyDataSetChanged()
                        } else if (page > 1) {
                            page--
                        }
                        loadEmpty()
                    } else {
                        it.data?.data?.let { loadSuccess(it, isRefresh) }
                    }
                } else {
                    if (!isRefresh && page > 1) page--
                    loadFail()
                }
            }
            // A network error is handled like a server error. loadFail hides the progress
            // indicator itself.
            onError {
                if (!isRefresh && page > 1) page--
                loadFail()
            }
        }
    }

    /**
     * With 20 rows already shown, a refresh returning 20 leaves 20 rows, while a load-more
     * returning 20 leaves 40.
     */
    fun loadSuccess(list: List<ServiceItem>, isRefresh: Boolean) {
        hideProgress()
        if (isRefresh) {
            mAdapter.getDataList().clear()
        }
        mAdapter.getDataList().addAll(list)
        mAdapter.notifyDataSetChanged()
        mServiceList.visibility = View.VISIBLE
        mTvEmpty.visibility = View.GONE
        mTvError.visibility = View.GONE
    }

    /**
     * The empty panel appears only while the adapter holds no rows. Otherwise the current rows
     * stay visible.
     */
    fun loadEmpty() {
        hideProgress()
        if (mAdapter.getDataList().isEmpty()) {
            mServiceList.visibility = View.GONE
            mTvEmpty.visibility = View.VISIBLE
            mTvError.visibility = View.GONE
        }
    }

    /**
     * The error panel appears only when there are no rows. A failed load-more leaves the loaded
     * list on screen.
     */
    fun loadFail() {
        hideProgress()
        if (mAdapter.getDataList().isEmpty()) {
            mServiceList.visibility = View.GONE
            mTvEmpty.visibility = View.GONE
            mTvError.visibility = View.VISIBLE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {

            // The safe cast gives null when the extra is missing or has another type, and the
            // result is then ignored.
            val item = data?.getSerializableExtra(DATA) as? ServiceItem
            item?.let { it1 ->
                if (mAdapter.getDataList().size == 0) {
                    mServiceList.visibility = View.VISIBLE
                    mTvEmpty.visibility = View.GONE
                    mTvError.visibility = View.GONE
                }
                mAdapter.getDataList().add(0, item)
                mAdapter.notifyDataSetChanged()
                // New items go to position 0, so the list scrolls to the top to show them.
                mServiceList.smoothScrollToPosition(0);
            }
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            val item = data?.getSerializableExtra(DATA) as? ServiceItem
            item?.let { it1 ->
                mAdapter.getDataList().removeAt(mEditIndex)
                mAdapter.getDataList().add(mEditIndex, item)
                mAdapter.notifyDataSetChanged()
            }
        }
    }
}
