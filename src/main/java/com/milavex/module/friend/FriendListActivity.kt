/*
 * Shows the user's friends fetched from ContactService, lets them toggle rows into a selection,
 * and returns that selection to the caller as JSON. The caller passes a mode and, optionally, a
 * JSON list of contacts that are already selected. onCreate restores that list into mSelectList,
 * builds the adapter and starts the first fetch. getFriendList routes the response to loadSuccess,
 * loadEmpty or loadFail, and loadSuccess picks which rows to show by mode. In move mode, submit
 * first opens GroupListActivity, and onActivityResult returns the chosen group id together with
 * the selection.
 */
package com.milavex.module.friend

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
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
import de.hdodenhof.circleimageview.CircleImageView

class FriendListActivity : BaseActivity() {

    /**
     * Intent keys and mode values shared with callers. MODE decides how loadSuccess filters rows
     * and whether submit opens the group picker first.
     */
    companion object {
        const val MODE = "mode"
        const val SEND_DATA = "send_data"
        const val MODE_SELECT = 0
        const val MODE_ADD = 1
        const val MODE_MOVE = 2
        const val MODE_MANAGER = 3
        const val MODE_REMOVE = 4
        const val RET_DATA = "ret_data"
        const val RET_ID = "ret_id"
    }


    private lateinit var mGroupList: RecyclerView

    private lateinit var mSubmit: TextView
    private lateinit var mBack: ImageView
    private lateinit var mTvEmpty: LinearLayout
    private lateinit var mTvError: LinearLayout
    private lateinit var mRefreshLayout: SmartRefreshLayout

    private lateinit var mAdapter: RecyclerAdapter<ContactItem>

    /**
     * Selection identity is user_id, not object equality. The row binder, the click handler and
     * both result paths all read this list.
     */
    var mSelectList = mutableListOf<ContactItem>()
    private var mMode = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_type_select)
        SetStatusBarColor(this, R.color.white)
        findViewById<TextView>(R.id.title).text = "选择成员"
        // If send_data is absent or is not valid JSON, parsing or addAll throws. The empty catch
        // then leaves the screen starting with nothing selected.
        try {
            var select_list = intent.getStringExtra("send_data")
            mSelectList.clear()
            mSelectList.addAll(
                Gson().fromJson(select_list, object : TypeToken<List<ContactItem>>() {}.type)
            )
        } catch (e: Exception) {
        }
        // Falls back to MODE_SELECT when the caller sends no mode.
        mMode = intent.getIntExtra(MODE, 0)
        mSubmit = findViewById(R.id.submit)
        mSubmit.setOnClickListener {
            // Request code 1 is the one onActivityResult checks before forwarding the picked group
            // id.
            if (mMode == MODE_MOVE) {
                startActivityForResult(Intent(this, GroupListActivity::class.java).apply {
                    putExtra("KEY_CONTACT_TITLE", "移动到")
                    putExtra("key_group_from", 4)
                }, 1)
            } else {
                var intent = Intent()
                intent.putExtra(RET_DATA, mSelectList.toJson())
                setResult(RESULT_OK, intent)
                finish()
            }
        }
        mBack = findViewById(R.id.contact_back)
        mBack.setOnClickListener {
            finish()
        }
        mGroupList = findViewById(R.id.groupList)
        mRefreshLayout = findViewById(R.id.refreshLayout)
        mTvEmpty = findViewById(R.id.emptyList)
        mTvError = findViewById(R.id.netWorkError)
        // finishRefresh(1000) closes the spinner after a fixed delay, whether or not the fetch has
        // finished by then.
        mRefreshLayout.setOnRefreshListener {
            getFriendList(true)
            mRefreshLayout.finishRefresh(1000)
        }
        mRefreshLayout.setEnableLoadMore(false)

        mAdapter = RecyclerAdapter(this) { _adapter, parent, _ ->
            val view = _adapter.getView(R.layout.contact_item, parent)
            val head = view.findViewById<CircleImageView>(R.id.contact_head)
            val name = view.findViewById<TextView>(R.id.contact_name)
            val layout = view.findViewById<RelativeLayout>(R.id.root)
            val job: TextView = view.findViewById(R.id.contact_job)
            val industryDesc = view.findViewById<TextView>(R.id.contact_description)
            object : RecyclerHolder<ContactItem>(view) {
                override fun setData(view: View, data: ContactItem, position: Int) {
                    name.text = data.user_name
                    job.visibility = View.VISIBLE
                    job.text = data.profession_name
                    industryDesc.visibility = View.VISIBLE
                    industryDesc.text = data.industry_name
                    Glide.with(this@FriendListActivity).load(data.user_pic).error(R.mipmap.icon_default_avatar).into(head)
                    // Rows are matched by user_id, so a contact parsed from send_data still shows
                    // as selected even though it is a different object from the fetched one.
                    if (mSelectList.map { it.user_id }.contains(data.user_id)) {
                        layout.setBackgroundColor(Color.parseColor("#fff8f9fa"))
                    } else {
                        layout.setBackgroundColor(Color.parseColor("#ffffffff"))
                    }
                }
            }
        }
        mGroupList.layoutManager = LinearLayoutManager(this)
        mGroupList.adapter = mAdapter
        mGroupList.addItemDecoration(SpaceDecoration(mGroupList.dp2px(0)))
        mAdapter.setOnItemClick { view, position ->
            mAdapter.dataList[position].apply clicked@{
                if (mSelectList.map { it.user_id }.contains(this.user_id)) {
                    // Walks backwards so that removing an entry does not shift the indices still
                    // to be visited. Every entry with the clicked user_id is removed, duplicates
                    // included.
                    for (i in mSelectList.size - 1 downTo 0) {
                        mSelectList[i].apply {
                            if (user_id == this@clicked.user_id) {
                                mSelectList.remove(this)
                            }
                        }
                    }
                } else {
                    mSelectList.add(this)
                }
            }
            // Rebinds every row so the clicked row's background reflects the new selection state.
            mAdapter.notifyDataSetChanged()
        }
        // Starts with the list visible and both placeholders hidden until the first response
        // decides which one to show.
        showProgress()
        mGroupList.visibility = View.VISIBLE
        mTvEmpty.visibility = View.GONE
        mTvError.visibility = View.GONE
        getFriendList(false)
    }

    private fun getFriendList(isRefresh: Boolean) {
        UberApi.instance.create(ContactService::class.java)
            .getFriendList()
            .execute {
                onNext {
                    hideProgress()
                    // An OK response with null data only hides the progress indicator and leaves
                    // the views as they are.
                    if (it.isOk()) {
                        it.data?.apply {
                            if (this.isEmpty()) {
                                loadEmpty()
                            } else {
                                loadSuccess(this.toMutableList(), isRefresh)
                            }
                        }
                    } else {
                        loadFail()
                    }
                }
                onError {
                    loadFail()
                }
            }
    }

    internal fun loadSuccess(list: MutableList<ContactItem>, isRefresh: Boolean) {
        hideProgress()
        val shownRows = mAdapter.dataList.toList()
        val fromShownRows = isRefresh && shownRows.isNotEmpty()
        if (isRefresh) {
            // Only a pull-to-refresh clears the rows. The first load appends to the adapter's
            // still-empty list.
            mAdapter.dataList.clear()
        }
        if (mMode == MODE_SELECT) {
            mAdapter.dataList.addAll(list)
        } else if (mMode == MODE_ADD) {// leave out friends that are already selected
            // Walks backwards so removal is index-safe. For example, with 7 selected and fetched
            // ids [3, 7, 9], the rows become [3, 9].
            for (i in list.size - 1 downTo 0) {
                list[i]?.apply {
                    if (mSelectList.map { it.user_id }.contains(user_id)) {
                        list.remove(this)
                    }
                }
            }
            mAdapter.dataList.addAll(list)
        } else if (mMode == MODE_MOVE || mMode == MODE_REMOVE) {// show only the selected friends
            val selectData: MutableList<ContactItem> = ArrayList<ContactItem>()
            for (item in if (fromShownRows) shownRows else mSelectList) {
                list.find {
                    it.user_id == item.user_id
                }?.let {
                    selectData.add(it)
                }
            }
            mAdapter.dataList.addAll(selectData)
            if (!fromShownRows) mSelectList.clear()
        } else if (mMode == MODE_MANAGER) {
            mAdapter.dataList.addAll(list)
        }
        mAdapter.notifyDataSetChanged()
        mGroupList.visibility = View.VISIBLE
        mTvEmpty.visibility = View.GONE
        mTvError.visibility = View.GONE
    }

    internal fun loadEmpty() {
        hideProgress()
        // There is no paging, so an empty result clears any rows shown before and shows the empty
        // view.
        mAdapter.dataList.clear()
        mAdapter.notifyDataSetChanged()
        mGroupList.visibility = View.GONE
        mTvEmpty.visibility = View.VISIBLE
        mTvError.visibility = View.GONE
    }

    internal fun loadFail() {
        hideProgress()
        // A failed refresh leaves existing rows visible and shows the error view only when the
        // list is empty.
        if (mAdapter.dataList.isEmpty()) {
            mGroupList.visibility = View.GONE
            mTvEmpty.visibility = View.GONE
            mTvError.visibility = View.VISIBLE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // GroupListActivity's chosen id arrives as an Int under "ret_data" and defaults to 0
            // when missing. It is forwarded under RET_ID alongside the selection.
            var ret_id = data?.getIntExtra("ret_data", 0) ?: 0
            var intent = Intent()
            intent.putExtra(RET_DATA, mSelectList.toJson())
            intent.putExtra(RET_ID, ret_id)
            setResult(RESULT_OK, intent)
            finish()
        }
    }
}
