/*
 * Shows a list of PinHistory entries fetched from the server and opens PinActivity for a tapped
 * entry. onCreate must run initView first, because initEvent and the request callback both use the
 * lateinit mAdapter, which throws if read before it is assigned. The list starts out bound to the
 * empty mPinHistory, and fetched data reaches the adapter through onSuccess.
 */
package com.milavex.module.myself

import android.os.Bundle
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.uber.baselibrary.common.BaseActivity
import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.widget.RecyclerAdapter
import com.uber.baselibrary.widget.RecyclerHolder
import com.milavex.R
import com.milavex.bean.myself.PinHistory
import com.milavex.http.UberApi
import com.milavex.http.service.MyServiceService

import android.view.View
import android.widget.TextView

class PinHistoryActivity : BaseActivity() {
    companion object {
        val HISTORY_TYPE = "history_type"
    }

    private lateinit var mAdapter: RecyclerAdapter<PinHistory>
    private lateinit var mRecyclerView: RecyclerView
    /**
     * Page size sent with the single request, which always asks for page 1.
     */
    private var page_size = 20
    private var mPinHistory: MutableList<PinHistory> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pin_history)
        initView()
        initEvent()
        getListData()
    }

    private fun initEvent() {
        mAdapter.setOnItemClick(onClick = { view, position ->
            startPinActivity(mPinHistory.get(position))
        })
    }

    private fun getListData() {
        UberApi.getInstance()
                .create(MyServiceService::class.java)
                .pinHistory(page = 1, page_size = page_size).execute {
                    onNext {
                        isOk()
                        // Only a non-null data list reaches onSuccess; a null one leaves the
                        // current rows shown.
                        data?.run {
                            onSuccess(data = this)
                        }
                    }
                    onError {
                        showError("", getString(R.string.network_error))
                    }
                }

        // The back button is wired here, so it works only once getListData has run; it simply
        // closes this screen.
        findViewById<ImageView>(R.id.contact_back).setOnClickListener {
            finish()
        }

    }

    private fun initView() {
        mRecyclerView = findViewById<RecyclerView>(R.id.item_pin_history)
        // Each new row inflates item_pin_history and looks up its three TextViews once, then
        // setData fills them from name, start_time and status on every bind.
        mAdapter = RecyclerAdapter(context = this) { adapter, container, viewType ->
            val view = adapter.getView(R.layout.item_pin_history, container)
            val pin_tile = view.findViewById<TextView>(R.id.pin_history_title) as TextView
            val pin_time = view.findViewById<TextView>(R.id.pin_history_time) as TextView
            val pin_status = view.findViewById<TextView>(R.id.pin_history_status) as TextView
            object : RecyclerHolder<PinHistory>(view) {
                override fun setData(view: View, data: PinHistory, position: Int) {
                    pin_tile.setText(data.name)
                    pin_time.setText(data.start_time)
                    pin_status.setText(data.status)
                }
            }
        }
        mRecyclerView?.layoutManager = LinearLayoutManager(this)
        mRecyclerView?.adapter = mAdapter
        // Binds the still-empty mPinHistory so the list renders before the response arrives.
        mAdapter.setDataList(mPinHistory)
        mAdapter.notifyDataSetChanged()

    }

    /**
     * Called from the network callback; refreshData passes the fetched list to the adapter and
     * notifyDataSetChanged redraws the rows.
     */
    fun onSuccess(data: List<PinHistory>) {
        mAdapter.refreshData(data)
        mAdapter.notifyDataSetChanged()
    }
}
