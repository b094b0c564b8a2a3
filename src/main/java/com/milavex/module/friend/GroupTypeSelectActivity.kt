/*
 * Lets the user pick one or more groups from a server-fetched list and returns the picks to the
 * caller as a JSON array under RET_DATA. onCreate decodes any preselected items from the
 * "send_data" extra into mSelectList, wires the views and adapter, then calls getGroupList, whose
 * callbacks route to loadSuccess, loadEmpty or loadFail to fill the adapter and switch between the
 * list, empty and error views. mSelectList is shared by the row binder, the click handler and the
 * submit button, and rows are highlighted by id membership in it. In single mode a tap returns at
 * once; in multi mode taps toggle membership and submit returns the whole list.
 */
package com.milavex.module.friend

import android.app.Activity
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
import com.milavex.http.UserUtils
import com.milavex.http.service.ContactService
import com.milavex.module.friend.entity.GroupListItem

class GroupTypeSelectActivity : BaseActivity() {

    private lateinit var mTitle: TextView
    private lateinit var mBack: ImageView
    /**
     * Currently chosen items, matched by id only, so items preloaded from the intent match fetched
     * rows even when they are different objects.
     */
    var mSelectList: MutableList<GroupListItem> = mutableListOf()
    private lateinit var mSubmit: TextView
    private lateinit var mGroupList: RecyclerView
    private lateinit var mRefreshLayout: SmartRefreshLayout
    private lateinit var mAdapter: RecyclerAdapter<GroupListItem>
    /**
     * Holds SELECT_SINGLE or SELECT_MULTI and decides submit visibility, click behaviour and which
     * endpoint getGroupList calls.
     */
    private var select_type = 0
    private lateinit var mTvEmpty: LinearLayout
    private lateinit var mTvError: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_type_select)
        SetStatusBarColor(this, R.color.white)

        // The list is cleared before decoding, so if the extra is missing or cannot be parsed the
        // caught exception leaves mSelectList empty and nothing starts selected.
        try {
            val data = intent.getStringExtra("send_data")
            mSelectList.clear()
            mSelectList.addAll(Gson().fromJson<MutableList<GroupListItem>>(data,
                object : TypeToken<MutableList<GroupListItem>>() {}.type))
        } catch (e: Exception) {
        }
        // Falls back to single selection when the extra is absent.
        select_type = intent.getIntExtra("select_type", SELECT_SINGLE)
        mTitle = findViewById(R.id.title)
        mTitle.text = intent.getStringExtra("title")
        mBack = findViewById(R.id.contact_back)
        mBack.setOnClickListener {
            finish()
        }
        mSubmit=findViewById(R.id.submit)
        mGroupList=findViewById(R.id.groupList)
        mRefreshLayout=findViewById(R.id.refreshLayout)
        mTvEmpty=findViewById(R.id.emptyList)
        mTvError=findViewById(R.id.netWorkError)

        // Submit is hidden in single mode because a tap there already returns the result.
        if(select_type== SELECT_SINGLE){
            mSubmit.visibility=View.GONE
        }else{
            mSubmit.visibility=View.VISIBLE
        }

        mSubmit.setOnClickListener {
            val intent = Intent()
            // Sends the whole mSelectList, including preselected items that may not appear in the
            // fetched list.
            intent.putExtra(RET_DATA, mSelectList.toJson())
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        // Reloads with isRefresh=true so loadSuccess replaces the rows instead of appending, and
        // the spinner is closed after a fixed delay rather than when the response arrives.
        mRefreshLayout.setOnRefreshListener {
            getGroupList(true)
            mRefreshLayout.finishRefresh(1000)
        }
        // The screen makes a single request and has no further pages to load, so load-more is
        // turned off.
        mRefreshLayout.setEnableLoadMore(false)

        mAdapter=RecyclerAdapter<GroupListItem>(this) { _adapter, parent, _ ->
            val itemView = _adapter.getView(R.layout.select_item, parent)
            val layout = itemView.findViewById<RelativeLayout>(R.id.select_root)
            val name = itemView.findViewById<TextView>(R.id.select_name)

            object : RecyclerHolder<GroupListItem>(itemView) {
                override fun setData(view: View, data: GroupListItem, position: Int) {
                    name.text=data.name
                    // Highlighting compares ids; with selected ids [3, 7], only the rows with id 3
                    // and id 7 get the selected background, wherever they sit.
                    if(mSelectList.map{it.id}.contains(data.id)){
                        layout.setBackgroundColor(Color.parseColor("#fff8f9fa"))
                    }else{
                        layout.setBackgroundColor(Color.parseColor("#ffffffff"))
                    }
                }
            }
        }

        mGroupList.layoutManager = LinearLayoutManager(this)
        mGroupList.adapter = mAdapter
        mGroupList.addItemDecoration(SpaceDecoration(mGroupList.dp2px(0)))

        // The position indexes mAdapter.dataList, which is filled by loadSuccess.
        mAdapter.setOnItemClick { _, position ->
            if(select_type== SELECT_SINGLE){
                //单选
                val selectBean=mAdapter.dataList[position]
                val intent = Intent()
                // The single choice is wrapped in a list so the caller parses the same JSON array
                // shape in both modes.
                intent.putExtra(RET_DATA, mutableListOf(selectBean).toJson())
                setResult(Activity.RESULT_OK, intent)
                finish()
            }else{
                //多选
                val selectBean=mAdapter.dataList[position]
                // Toggles by id: with ids [3, 7], tapping 7 leaves [3] (every entry with that id
                // is removed), and tapping 5 gives [3, 7, 5].
                if(mSelectList.map{it.id}.contains(selectBean.id)){
                    // iterate backwards so removing items does not disturb the loop
                    for (i in mSelectList.size - 1 downTo 0) {
                        val item = mSelectList[i]
                        if(item.id==selectBean.id){
                            mSelectList.remove(item)
                        }
                    }
                }else{
                    mSelectList.add(selectBean)
                }
                // A full rebind is needed so every row recomputes its highlight from mSelectList.
                mAdapter.notifyDataSetChanged()
            }
        }

        // Shows the list and hides both placeholders before the first request; each result path
        // then hides the progress indicator.
        showProgress()
        mGroupList.visibility=View.VISIBLE
        mTvEmpty.visibility=View.GONE
        mTvError.visibility=View.GONE
        getGroupList(false)
    }

    private fun getGroupList(isRefresh: Boolean) {
        // Requires a logged-in user, because `!!` throws when getUser returns null.
        val customerId = UserUtils.getUser()!!.id

        // Multi mode loads getManageList(1, customerId), while single mode loads getOptionList
        // with no arguments; both handle the result the same way.
        if(select_type== SELECT_MULTI) {
            UberApi.getInstance().create(ContactService::class.java)
                    .getManageList(1,customerId)
                    .execute {
                        onNext {
                            hideProgress()
                            if (it.isOk()) {
                                // A successful response with null data calls none of the load
                                // methods, so the views stay as they were, with the progress
                                // indicator hidden.
                                it.data?.let { data ->
                                    if (data.isEmpty()) {
                                        loadEmpty()
                                    } else {
                                        loadSuccess(data, isRefresh)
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
        }else{
            UberApi.getInstance().create(ContactService::class.java)
                    .getOptionList()
                    .execute {
                        onNext {
                            hideProgress()
                            if (it.isOk()) {
                                it.data?.let { data ->
                                    if (data.isEmpty()) {
                                        loadEmpty()
                                    } else {
                                        loadSuccess(data, isRefresh)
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
    }

    /**
     * Intent keys and mode values: callers pass TITLE, SELECT_TYPE and SEND_DATA and read RET_DATA
     * from the result. onCreate reads the matching literal strings.
     */
    companion object{
        const val TITLE="title"
        const val SELECT_TYPE="select_type"
        const val SEND_DATA="send_data"
        const val RET_DATA="ret_data"
        const val SELECT_SINGLE=0
        const val SELECT_MULTI=1
    }

    /**
     * isRefresh true replaces the current rows, and false appends to them.
     */
    internal fun loadSuccess(list: List<GroupListItem>, isRefresh: Boolean) {
        hideProgress()
        if (isRefresh) {
            mAdapter.dataList.clear()
        }
        mAdapter.dataList.addAll(list)
        mAdapter.notifyDataSetChanged()
        mGroupList.visibility=View.VISIBLE
        mTvEmpty.visibility=View.GONE
        mTvError.visibility=View.GONE
    }

    internal fun loadEmpty() {
        hideProgress()
        // There is no paging, so an empty reply clears any rows loaded earlier and shows the empty
        // view.
        mAdapter.dataList.clear()
        mAdapter.notifyDataSetChanged()
        mGroupList.visibility=View.GONE
        mTvEmpty.visibility=View.VISIBLE
        mTvError.visibility=View.GONE
    }

    internal fun loadFail() {
        hideProgress()
        // As in loadEmpty, the error view replaces the list only when there are no rows to show,
        // so a failed refresh keeps the existing rows visible.
        if (mAdapter.dataList.isEmpty()) {
            mGroupList.visibility=View.GONE
            mTvEmpty.visibility=View.GONE
            mTvError.visibility=View.VISIBLE
        }
    }
}
