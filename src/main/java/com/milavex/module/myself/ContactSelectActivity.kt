/*
 * Shows the user's contacts in a pull-to-refresh list and returns the one tapped to the calling
 * activity. onCreate binds the views and listeners, builds the adapter, and starts the first load.
 * getContactList sends the request; its result goes to loadSuccess, loadEmpty or loadFail, which
 * choose whether the list, the empty view or the error view is shown. A tap serializes the chosen
 * ContactItem into the result intent and finishes the activity.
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
import com.lxj.androidktx.core.dp2px
import com.lxj.androidktx.core.toJson
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.uber.baselibrary.common.BaseActivity
import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.util.SetStatusBarColor
import com.uber.baselibrary.widget.RecyclerAdapter
import com.uber.baselibrary.widget.RecyclerHolder
import com.uber.baselibrary.widget.SpaceDecoration
import com.milavex.R
import com.milavex.http.UberApi
import com.milavex.http.service.ContactService
import com.milavex.module.friend.entity.ContactItem

@Deprecated("废弃，WithDrawActivity曾用到")
class ContactSelectActivity : BaseActivity() {
    private lateinit var mBack: ImageView
    private lateinit var mTitle: TextView
    private lateinit var mTypeList: RecyclerView
    private lateinit var mRefreshLayout: SmartRefreshLayout
    private var mPage = 1
    private lateinit var mAdapter: RecyclerAdapter<ContactItem>
    private lateinit var mTvEmpty: LinearLayout// 空
    private lateinit var mTvError: LinearLayout // 网络异常

    companion object {
        const val SEND_DATA = "send_data"
        /**
         * Key of the result extra, which holds the chosen ContactItem as a JSON string rather than
         * a parcelable.
         */
        const val RET_DATA = "ret_data"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_type_select)
        SetStatusBarColor(this, R.color.white)
        mBack = findViewById(R.id.contact_back)
        mBack.setOnClickListener { finish() }
        mTitle = findViewById(R.id.title)
        mTitle.text = "好友列表"
        mTypeList = findViewById(R.id.groupList)
        mRefreshLayout = findViewById(R.id.refreshLayout)
        mTvEmpty = findViewById(R.id.emptyList)
        mTvError = findViewById(R.id.netWorkError)
        mRefreshLayout.setOnRefreshListener {
            mPage = 1
            getContactList(true)
            // Ends the refresh animation after about one second, whether or not the request has
            // returned.
            mRefreshLayout.finishRefresh(1000)
        }
        mRefreshLayout.setOnLoadMoreListener {
            mPage++
            getContactList(false)
            // Same fixed one-second end for the load-more animation.
            mRefreshLayout.finishLoadMore(1000)
        }
        // Each holder looks up its name and phone views once at creation, and setData then only
        // reassigns their text.
        mAdapter = RecyclerAdapter<ContactItem>(this@ContactSelectActivity, create = { mAdapter, parent, i ->
            var view = mAdapter.getView(R.layout.select_item, parent)
            var name = view.findViewById<TextView>(R.id.select_name)
            var phone = view.findViewById<TextView>(R.id.select_phone)
            object : RecyclerHolder<ContactItem>(view) {
                override fun setData(view: View, data: ContactItem, position: Int) {
                    name.text = data.user_name
                    phone.text = data.phone
                    phone.visibility = View.VISIBLE
                }
            }
        })
        var layoutManager = LinearLayoutManager(this@ContactSelectActivity)
        mTypeList.layoutManager = layoutManager
        mTypeList.adapter = mAdapter
        // Zero-dp spacing, so rows sit flush against each other.
        var space = SpaceDecoration(mTypeList.dp2px(0))
        mTypeList.addItemDecoration(space)
        // Reads the adapter's current dataList, so the position must match the last notified data;
        // the caller then parses RET_DATA back into a ContactItem.
        mAdapter.setOnItemClick(onItemClick = { view, position ->
            val data = mAdapter.dataList[position]
            var intent = Intent()
            intent.putExtra(RET_DATA, data.toJson())
            setResult(Activity.RESULT_OK, intent)
            finish()
        })
        // The progress indicator shown here is hidden by whichever callback of the first request
        // runs.
        showProgress()
        // 默认的
        mTypeList.visibility = View.VISIBLE
        mTvEmpty.visibility = View.GONE
        mTvError.visibility = View.GONE
        getContactList(false)
    }

    private fun getContactList(isRefresh: Boolean) {
        // The request carries no page number, so refresh and load-more both fetch the same list.
        UberApi.instance.create(ContactService::class.java).getContactList(null, 2).execute {
            onNext {
                hideProgress()
                if (it.isOk()) {
                    // isNullOrEmpty treats both a missing data field and an empty list as the
                    // empty case.
                    if (it.data.isNullOrEmpty()) {
                        loadEmpty()
                    } else {
                        it.data?.let {
                            // The flag is always true, so each non-empty response replaces the
                            // adapter's contents instead of appending to them.
                            loadSuccess(it, true)
                        }
                    }
                } else {
                    loadFail()
                }
            }
            onError {
                hideProgress()
                loadFail()
            }
        }
    }

    private fun loadSuccess(it: List<ContactItem>, mIsRefresh: Boolean) {
        hideProgress()
        // With mIsRefresh true, clearing before addAll keeps repeated loads from duplicating rows.
        if (mIsRefresh) mAdapter.dataList.clear()
        mAdapter.dataList.addAll(it)
        mAdapter.notifyDataSetChanged()
        mTypeList.visibility = View.VISIBLE
        mTvEmpty.visibility = View.GONE
        mTvError.visibility = View.GONE
    }

    //空
    private fun loadEmpty() {
        hideProgress()
        // The empty view replaces the list only if nothing was loaded before; a later empty
        // response leaves the earlier rows visible.
        if (mAdapter.dataList.isEmpty()) {
            mTypeList.visibility = View.GONE
            mTvEmpty.visibility = View.VISIBLE
            mTvError.visibility = View.GONE
        }
    }

    //出错
    private fun loadFail() {
        hideProgress()
        // An error hides the list only when it holds no rows, so a failed reload keeps showing the
        // earlier data.
        if (mAdapter.dataList.isEmpty()) {
            mTypeList.visibility = View.GONE
            mTvEmpty.visibility = View.GONE
            mTvError.visibility = View.VISIBLE
        }
    }
}
