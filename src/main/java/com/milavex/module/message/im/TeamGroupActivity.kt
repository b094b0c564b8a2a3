/*
 * Lets the user pick contacts from the friend list and hands the picked ones back to the caller as
 * JSON. onCreate reads a JSON list of preset contacts and a mode from the intent, builds the list
 * adapter, then calls getFriendList. The reply is routed to loadSuccess, loadEmpty or loadFail.
 * Tapping a row toggles that contact in mDataList, matched by user_id. The submit button and
 * onActivityResult both put that list into the result intent under RET_DATA and finish. The mode
 * decides which rows loadSuccess shows and whether picked rows are shaded.
 */
package com.milavex.module.message.im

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
import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.mvp.BaseMVPActivity
import com.uber.baselibrary.util.SetStatusBarColor
import com.uber.baselibrary.widget.RecyclerAdapter
import com.uber.baselibrary.widget.RecyclerHolder
import com.uber.baselibrary.widget.SpaceDecoration
import com.milavex.R
import com.milavex.http.UberApi
import com.milavex.http.service.ContactService
import com.milavex.module.friend.entity.ContactItem
import com.milavex.presenter.message.TeamGroupPresenter
import de.hdodenhof.circleimageview.CircleImageView

class TeamGroupActivity : BaseMVPActivity<TeamGroupPresenter>() {

    companion object {

        /**
         * Intent key for a JSON array of ContactItem supplied by the caller; onCreate parses it
         * into mSelectList.
         */
        const val SEND_DATA = "send_data"

        /**
         * Key for the JSON of picked contacts in the result. onActivityResult also reads an int
         * under this key from the result it receives.
         */
        const val RET_DATA = "ret_data"
        const val RET_ID = "ret_id"

        /**
         * Values of the MODE extra; loadSuccess uses them to choose the rows to show, and bind
         * uses MODE_MANAGER to choose shading.
         */
        const val MODE_SELECT = 0
        const val MODE_ADD = 1
        const val MODE_MOVE = 2
        const val MODE_MANAGER = 3

        const val MODE = "mode"
    }

    private lateinit var mBack: ImageView

    private lateinit var mSubmit: TextView

    private lateinit var mGroupList: RecyclerView
    private lateinit var mRefreshLayout: SmartRefreshLayout
    private lateinit var mTvEmpty: LinearLayout
    private lateinit var mTvError: LinearLayout

    private lateinit var mAdapter: RecyclerAdapter<ContactItem>

    /**
     * Contacts supplied by the caller. MODE_ADD uses them to filter the fetched list, and
     * MODE_MOVE shows them instead of the fetched list.
     */
    private var mSelectList = mutableListOf<ContactItem>()

    /**
     * Contacts the user has tapped. The click handler keeps at most one entry per user_id, because
     * a second tap removes it.
     */
    private var mDataList = mutableListOf<ContactItem>()

    /**
     * Falls back to MODE_SELECT when the MODE extra is absent.
     */
    private var mMode = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_type_select)

        SetStatusBarColor(this, R.color.white)

        findViewById<TextView>(R.id.title).text = "选择成员"
        try {
            val stringExtra = intent.getStringExtra(SEND_DATA)
            // Clearing first means a missing extra or bad JSON, which throws into the empty catch,
            // leaves mSelectList empty rather than partly filled.
            mSelectList.clear()

            mSelectList.addAll(
                Gson().fromJson<MutableList<ContactItem>>(
                    stringExtra,
                    object : TypeToken<MutableList<ContactItem>>() {}.type
                )
            )
        } catch (e: Exception) {


        }

        mMode = intent.getIntExtra(MODE, 0)

        mSubmit = findViewById(R.id.submit)
        // Sends whatever is in mDataList, possibly an empty JSON array, without checking the mode.
        mSubmit.setOnClickListener {
            val intent = Intent()
            intent.putExtra(RET_DATA, mDataList.toJson())
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        mBack = findViewById(R.id.contact_back)
        mBack.setOnClickListener {
            finish()
        }

        mGroupList = findViewById(R.id.groupList)
        mRefreshLayout = findViewById(R.id.refreshLayout)
        mTvEmpty = findViewById(R.id.emptyList)
        mTvError = findViewById(R.id.netWorkError)
        // A refresh passes isRefresh true so loadSuccess clears old rows before adding. The
        // spinner is closed after 1000 ms whether or not the reply has arrived.
        mRefreshLayout.setOnRefreshListener {
            getFriendList(true)
            mRefreshLayout.finishRefresh(1000)
        }
        mRefreshLayout.setEnableLoadMore(false)

        mAdapter = RecyclerAdapter<ContactItem>(this, { adapter, parent, type ->
            val inflate = adapter.getView(R.layout.contact_item, parent)

            val head = inflate.findViewById<CircleImageView>(R.id.iot_group_image)
            val name = inflate.findViewById<TextView>(R.id.contact_name)
            val root = inflate.findViewById<RelativeLayout>(R.id.root)
            val job = inflate.findViewById<TextView>(R.id.contact_job)
            val desc = inflate.findViewById<TextView>(R.id.contact_description)

            object : RecyclerHolder<ContactItem>(inflate) {
                override fun setData(view: View, data: ContactItem, position: Int) {
                    name.text = data.user_name

                    job.visibility = View.VISIBLE
                    job.text = data.profession_name

                    desc.visibility = View.VISIBLE
                    desc.text = data.industry_name

                    Glide.with(this@TeamGroupActivity).load(data.user_pic)
                        .error(R.mipmap.icon_default_avatar).into(head)

                    // Only MODE_MANAGER shades rows. For example, if mDataList holds user_id 7,
                    // the row for 7 gets #fff8f9fa and every other row gets white.
                    if (mMode == MODE_MANAGER) {
                        if (mDataList.map {
                                it.user_id
                            }.contains(data.user_id)) {
                            root.setBackgroundColor(Color.parseColor("#fff8f9fa"))
                        } else {
                            root.setBackgroundColor(Color.parseColor("#ffffffff"))
                        }
                    }
                }
            }
        })


        mGroupList.layoutManager = LinearLayoutManager(this)
        mGroupList.adapter = mAdapter
        mGroupList.addItemDecoration(SpaceDecoration(mGroupList.dp2px(0)))

        // A tap removes every entry with the row's user_id if one is present, or else adds the
        // row. A full notify then rebinds all rows so the shading follows mDataList.
        mAdapter.setOnItemClick { view, i ->
            val dataItem = mAdapter.getDataList()[i]
            if (mDataList.any { it.user_id == dataItem.user_id }) {
                mDataList.removeAll { it.user_id == dataItem.user_id }
            } else {
                mDataList.add(dataItem)
            }
            mAdapter.notifyDataSetChanged()
        }

        // The list is shown and both placeholders are hidden before the first load, which passes
        // isRefresh false.
        showProgress()
        mGroupList.visibility = View.VISIBLE
        mTvEmpty.visibility = View.GONE
        mTvError.visibility = View.GONE
        getFriendList(false)
    }


    private fun getFriendList(isRefresh: Boolean) {
        UberApi.getInstance().create(ContactService::class.java).getFriendList()
            .execute {
                onNext {
                    hideProgress()
                    // A failed status goes to loadFail. A null payload only hides the progress and
                    // keeps the current views.
                    if (it.isOk()) {
                        val data = it.data
                        if (data == null) {
                            return@onNext
                        }
                        if (data.isEmpty()) {
                            loadEmpty()
                        } else {
                            loadSuccess(data.toMutableList(), isRefresh)
                        }
                    } else {
                        loadFail()
                    }
                }

                // Transport errors are handled the same way as a failed status.
                onError {
                    loadFail()
                }
            }
    }

    internal fun loadSuccess(list: MutableList<ContactItem>, isRefresh: Boolean) {
        hideProgress()

        // Without this clear, a pull-to-refresh would append a second copy of every contact.
        if (isRefresh) {
            mAdapter.getDataList().clear()
        }
        if (mMode == MODE_SELECT) {
            mAdapter.getDataList().addAll(list)
        } else if (mMode == MODE_ADD) {
            // Leave out contacts that were already selected
            for (i in list.size - 1 downTo 0) {
                // The loop runs from the last index down, so removing an item only shifts indexes
                // already visited. For example, with ids [4,5,6] where 6 is preset, index 2 is
                // dropped and indexes 1 and 0 still point at 5 and 4.
                val item = list[i]
                if (mSelectList.map {
                        it.user_id
                    }.contains(item.user_id)) {
                    list.remove(item)
                }
            }
            mAdapter.getDataList().addAll(list)
        } else if (mMode == MODE_MOVE) {
            // The fetched list is not used here. The preset contacts are copied into the adapter,
            // and then mSelectList is emptied.
            val mutableList = mutableListOf<ContactItem>()
            mutableList.addAll(mSelectList)
            mAdapter.getDataList().addAll(mutableList)
            mSelectList.clear()
        }else if (mMode == MODE_MANAGER) {
            mAdapter.getDataList().addAll(list)
        }


        mAdapter.notifyDataSetChanged()

        mGroupList.visibility = View.VISIBLE
        mTvEmpty.visibility = View.GONE
        mTvError.visibility = View.GONE
    }

    internal fun loadEmpty() {
        hideProgress()
        // There is no paging, so an empty reply clears any rows loaded earlier and shows the
        // empty placeholder.
        mAdapter.getDataList().clear()
        mAdapter.notifyDataSetChanged()
        mGroupList.visibility = View.GONE
        mTvEmpty.visibility = View.VISIBLE
        mTvError.visibility = View.GONE
    }

    internal fun loadFail() {
        hideProgress()
        // If rows are already shown, they stay visible after a failure; the error view appears
        // only when the list is empty.
        if (mAdapter.getDataList().isEmpty()) {
            mGroupList.visibility = View.GONE
            mTvEmpty.visibility = View.GONE
            mTvError.visibility = View.VISIBLE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles request code 1 from a screen opened from here. The int it returns under
        // RET_DATA, or 0 if there is no data, is forwarded as RET_ID together with the JSON of
        // mDataList, and then this screen closes.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            var i = 0
            if (data != null) {
                i = data.getIntExtra(RET_DATA, 0)
            }

            val intent = Intent()
            intent.putExtra(RET_DATA, mDataList.toJson())
            intent.putExtra(RET_ID, i)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }
}
