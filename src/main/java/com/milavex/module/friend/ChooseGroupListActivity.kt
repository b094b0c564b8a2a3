/*
 * Shows the team list fetched from PlazaService and lets the user toggle teams into mSelectList,
 * then returns that selection as JSON to the caller. onCreate reads the preselected list and the
 * mode from the launching intent, wires the views and adapter, and starts getOrgList. The response
 * goes to loadSuccess, loadEmpty or loadFail, which decide what the adapter holds and which of the
 * list, empty and error views is visible. mSelectList is shared by the row binder, the item click
 * handler and both result paths. In move mode, submit first opens GroupListActivity, and
 * onActivityResult returns its chosen id along with the selection.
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

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lxj.androidktx.core.dp2px
import com.lxj.androidktx.core.toJson
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.uber.baselibrary.common.BaseActivity
import com.uber.baselibrary.expansion.OtherWise
import com.uber.baselibrary.expansion.WhitData
import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.util.SetStatusBarColor
import com.uber.baselibrary.widget.RecyclerAdapter
import com.uber.baselibrary.widget.RecyclerHolder
import com.uber.baselibrary.widget.SpaceDecoration
import com.milavex.R
import com.milavex.bean.plaza.SeniorityData
import com.milavex.http.UberApi
import com.milavex.http.service.PlazaService

import de.hdodenhof.circleimageview.CircleImageView

class ChooseGroupListActivity : BaseActivity() {
    /**
     * Intent keys and mode values shared with callers: SEND_DATA carries the preselected list in,
     * RET_DATA and RET_ID carry results out, and MODE picks one of the MODE_ constants, defaulting
     * to MODE_SELECT.
     */
    companion object {
        const val SEND_DATA = "send_data"
        const val RET_DATA = "ret_data"
        const val RET_ID = "ret_id"
        const val MODE = "mode"
        const val MODE_SELECT = 0
        const val MODE_ADD = 1
        const val MODE_MOVE = 2
        const val MODE_MANAGER = 3
        const val MODE_REMOVE = 4
    }

    private lateinit var mAdapter: RecyclerAdapter<SeniorityData>
    /**
     * Current selection, always compared by id rather than by object; seeded from SEND_DATA and
     * returned as JSON under RET_DATA.
     */
    var mSelectList: MutableList<SeniorityData> = arrayListOf()
    private var mMode = 0
    private lateinit var mGroupList: RecyclerView
    private lateinit var mRefreshLayout: SmartRefreshLayout
    private lateinit var mTvEmpty: LinearLayout
    private lateinit var mTvError: LinearLayout
    private lateinit var mSubmit: TextView
    private lateinit var mBack: ImageView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_type_select)
        SetStatusBarColor(this, R.color.white)
        val tvTitle = findViewById<TextView>(R.id.title)
        tvTitle.text = "选择团"

        // A missing or malformed SEND_DATA extra is swallowed by the catch. Because the list is
        // cleared before parsing, it then starts empty.
        try {
            val strData = intent.getStringExtra( SEND_DATA )
            mSelectList.clear()
            mSelectList.addAll(Gson().fromJson<MutableList<SeniorityData>>(strData,
                    object : TypeToken<MutableList<SeniorityData>>(){}.type
            ))
        } catch (ex: Exception) {
        }
        mMode = intent.getIntExtra(MODE, MODE_SELECT)
        mSubmit = findViewById(R.id.submit)
        mSubmit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Move mode needs a destination, so submit defers to GroupListActivity with
                // request code 1, and the result is built in onActivityResult. Every other mode
                // returns the selection immediately.
                if (mMode == MODE_MOVE) {
                    val groupAty = Intent(this@ChooseGroupListActivity, GroupListActivity::class.java)
                    groupAty.putExtra("KEY_CONTACT_TITLE", "移动到")
                    groupAty.putExtra("key_group_from", 4)
                    startActivityForResult(groupAty, 1)
                } else {
                    val intent = Intent()
                    intent.putExtra(RET_DATA, mSelectList.toJson())
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        })
        mBack = findViewById(R.id.contact_back)
        mBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()

            }
        })
        mGroupList = findViewById(R.id.groupList)
        mRefreshLayout = findViewById(R.id.refreshLayout)
        mTvEmpty = findViewById(R.id.emptyList)
        mTvError = findViewById(R.id.netWorkError)
        mRefreshLayout.setOnRefreshListener(object : OnRefreshListener {

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Refetches with isRefresh true so loadSuccess replaces rows instead of appending.
                // The refresh indicator is closed after a fixed 1000 ms delay, independent of when
                // the request completes.
                getOrgList(true)
                mRefreshLayout.finishRefresh(1000)
            }
        })
        mRefreshLayout.setEnableLoadMore(false)
        mAdapter = RecyclerAdapter<SeniorityData>(this@ChooseGroupListActivity, { _adapter, parent, _ ->
            val itemView = _adapter.getView(R.layout.contact_item, parent)
            val head = itemView.findViewById<CircleImageView>(R.id.head)
            val name = itemView.findViewById<TextView>(R.id.tv_name)
            val root = itemView.findViewById<RelativeLayout>(R.id.root)

            object : RecyclerHolder<SeniorityData>(itemView) {
                override fun setData(view: View, data: SeniorityData, position: Int) {
                    name.text = data.name
                    Glide.with(this@ChooseGroupListActivity)
                            .load(data.pic)
                            .error(R.mipmap.icon_default_avatar)
                            .into(head)
                    // Rows whose id is in mSelectList get the alternate background. Matching by id
                    // lets entries parsed from SEND_DATA highlight fetched rows even when they are
                    // separate objects.
                    if (mSelectList.map { it.id }.contains(data.id)) {
                        root.setBackgroundColor(Color.parseColor("#fff8f9fa"))
                    } else {
                        root.setBackgroundColor(Color.parseColor("#ffffffff"))
                    }
                }
            }
        })
        mGroupList.layoutManager = LinearLayoutManager(this)
        mGroupList.adapter = mAdapter
        mGroupList.addItemDecoration(SpaceDecoration(mGroupList.dp2px(0)))

        mAdapter.setOnItemClick{
            view, position ->
            val selectData = mAdapter.dataList.get(position)
            // Toggles the clicked team. A selected id is removed, walking backwards so removals
            // don't shift indices still to visit, and every duplicate of that id goes. Otherwise
            // the item is appended. The whole list is rebound afterwards so highlights update.
            if (mSelectList.map { it.id }.contains(selectData.id)) {
                for (i in mSelectList.indices.reversed()) {
                    if (mSelectList[i].id.equals(selectData.id)) {
                        mSelectList.remove(mSelectList[i])
                    }
                }
            } else {
                mSelectList.add(selectData)
            }
            mAdapter.notifyDataSetChanged()
        }

        // Initial load shows the list area and progress indicator, then fetches without clearing
        // the adapter.
        showProgress()
        mGroupList.visibility = View.VISIBLE
        mTvEmpty.visibility = View.GONE
        mTvError.visibility = View.GONE
        getOrgList(false)
    }

    /**
     * Requests only page 1 with pageSize 100, and load more is disabled, so no further pages are
     * fetched. A successful non-empty payload goes to loadSuccess and an empty one to loadEmpty,
     * except in move and remove modes, which always go to loadSuccess. A not-ok reply or a request
     * error goes to loadFail.
     */
    private fun getOrgList(isRefresh: Boolean) {
        UberApi.instance.create(PlazaService::class.java)
                .getTeamlist(
                        page = 1,
                        page_size = 100
                ).execute {
                    onNext { payload ->
                        if (payload.isOk()) {
                            WhitData(
                                    data = payload.data?.let {
                                        if(it.isEmpty() && mMode != MODE_MOVE && mMode != MODE_REMOVE){
                                            loadEmpty()
                                        } else {
                                            loadSuccess(it.toMutableList(), isRefresh)
                                        }
                                    }
                            )
                        } else {
                            loadFail()
                            OtherWise
                        }
                    }
                    onError {
                        loadFail()
                    }
                }
    }

    /**
     * Hides progress and clears the adapter only on refresh, except in move and remove modes. It then fills the adapter according
     * to mMode and shows the list view.
     */
    fun loadSuccess(list: MutableList<SeniorityData>, isRefresh: Boolean) {
        hideProgress()
        if (isRefresh && mMode != MODE_MOVE && mMode != MODE_REMOVE){
            mAdapter.dataList.clear()
        }

        if (mMode == MODE_SELECT) {
            mAdapter.dataList.addAll(list)
        } else if (mMode == MODE_ADD) {
            //隐藏已经添加的分组
            for (i in list.indices.reversed()){
                val data = list.get(i)

                if (mSelectList.map { it.id }.contains(data.id)) {
                    list.remove(data)
                }
            }
            mAdapter.dataList.addAll(list)
        } else if ((mMode == MODE_MOVE || mMode == MODE_REMOVE) && mAdapter.dataList.isEmpty()) {
            // Move and remove modes ignore the fetched list and display only the teams passed in.
            // The selection is cleared afterwards so the user picks again from those rows.
            var selectList: MutableList<SeniorityData> = arrayListOf()
            selectList.addAll(mSelectList)
            mAdapter.dataList.addAll(selectList)
            mSelectList.clear()
        } else if (mMode == MODE_MANAGER) {
            mAdapter.dataList.addAll(list)
        }

        mAdapter.notifyDataSetChanged()
        mGroupList.visibility = View.VISIBLE
        mTvEmpty.visibility = View.GONE
        mTvError.visibility = View.GONE
    }

    fun loadEmpty() {
        hideProgress()
        // Switches to the empty view only when no rows are displayed. An empty response during a
        // refresh therefore leaves the earlier rows on screen.
        if (mAdapter.dataList.isEmpty()){
            mGroupList.visibility = View.GONE
            mTvEmpty.visibility = View.VISIBLE
            mTvError.visibility = View.GONE
        }
    }

    fun loadFail() {
        hideProgress()
        // As with loadEmpty, the error view appears only when nothing is displayed, so a failed
        // refresh keeps the existing rows.
        if (mAdapter.dataList.isEmpty()){
            mGroupList.visibility = View.GONE
            mTvEmpty.visibility = View.GONE
            mTvError.visibility = View.VISIBLE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles only the move request (code 1). The destination id is read as an Int under the
        // literal key ret_data, defaulting to 0 when absent. It is returned under RET_ID together
        // with the current selection.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            val groupId = data?.getIntExtra("ret_data", 0) ?: 0
            val intent = Intent()
            intent.putExtra(RET_DATA, mSelectList.toJson())
            intent.putExtra(RET_ID, groupId)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }
}
