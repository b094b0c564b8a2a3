/*
 * Shows a paged board of items, each with its own list of asked entries and the replies attached
 * to them, and lets the user post a new entry under an item. Pull-to-refresh resets page to 1 and
 * clears the list, while load-more increments page and appends. Both go through getBoardList,
 * whose result is routed to loadSuccess, loadEmpty or loadFail, and these switch between the list,
 * empty and error views. Before items are shown, processData moves admin entries out of each reply
 * list and onto the entry before them. Posting goes through submitAsk, which isSubmitting limits
 * to one request at a time.
 */
package com.milavex.module.myself

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.lxj.androidktx.core.dp2px
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.uber.baselibrary.common.BaseActivity
import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.expansion.otherwise
import com.uber.baselibrary.expansion.yes
import com.uber.baselibrary.util.SetStatusBarColor
import com.uber.baselibrary.widget.RecyclerAdapter
import com.uber.baselibrary.widget.RecyclerHolder
import com.uber.baselibrary.widget.SpaceDecoration
import com.milavex.R
import com.milavex.http.UberApi
import com.milavex.http.service.MyServiceService
import com.milavex.module.myself.entity.BoardItem
import com.milavex.module.myself.entity.BoardListItem

class BoardActivity : BaseActivity() {
    private lateinit var mBack: ImageView
    private lateinit var mRefreshLayout: SmartRefreshLayout

    private lateinit var mBoardList: RecyclerView
    private lateinit var mAdapter: RecyclerAdapter<BoardListItem>
    private lateinit var mTvEmpty: LinearLayout
    private lateinit var mTvError: LinearLayout

    /**
     * Next page to request, starting at 1. Refresh sets it back to 1 and load-more increments it
     * before the request is sent.
     */
    private var page = 1
    /**
     * True while an ask request is in flight. It is set back to false on every outcome, so the
     * next tap can submit again.
     */
    private var isSubmitting = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_board)
        SetStatusBarColor(this@BoardActivity, R.color.white)

        mBack = findViewById(R.id.contact_back)
        mBack.setOnClickListener {
            finish()
        }

        mBoardList = findViewById(R.id.boardList)
        mRefreshLayout = findViewById(R.id.refreshLayout)
        mTvEmpty = findViewById(R.id.emptyList)
        mTvError = findViewById(R.id.netWorkError)

        // Outer adapter. Every bind rebuilds the nested reply list from scratch, so rebinding
        // after notifyDataSetChanged shows the updated replies.
        mAdapter = RecyclerAdapter<BoardListItem>(this) { _adapter, parent, _ ->
            val view: View = _adapter.getView(R.layout.board_adapter_head, parent)
            val boardHead = view.findViewById<View>(R.id.header)
            val boardCount = view.findViewById<TextView>(R.id.board_count)
            val boardTitle = view.findViewById<TextView>(R.id.board_title)
            val boardTime = view.findViewById<TextView>(R.id.board_time)
            val boardAsk = view.findViewById<TextView>(R.id.board_ask)
            val replyList = view.findViewById<RecyclerView>(R.id.replyList)

            object : RecyclerHolder<BoardListItem>(view) {
                override fun setData(view: View, data: BoardListItem, position: Int) {
                    // The header is hidden only on the first row, so it appears as a separator
                    // above every following item.
                    if (position == 0) {
                        boardHead.visibility = View.GONE
                    } else {
                        boardHead.visibility = View.VISIBLE
                    }

                    // A null count shows as 0.
                    boardCount.text = "${data.count ?: 0}条"
                    boardTitle.text = getString(R.string.board_item_title, data.info)
                    boardTime.text = data.create_time

                    boardAsk.setOnClickListener {
                        val view = LayoutInflater.from(this@BoardActivity).inflate(R.layout.board_dialog_ask, null)
                        val dialog = MaterialDialog(this@BoardActivity)
                            .customView(null, view)
                            .cancelOnTouchOutside(false)
                        dialog.show()

                        val text = view.findViewById<EditText>(R.id.group_ask)
                        val cancel = view.findViewById<TextView>(R.id.btn_cancel)
                        val sure = view.findViewById<TextView>(R.id.btn_ok)
                        cancel.setOnClickListener {
                            dialog.dismiss()
                        }
                        // Empty input is rejected with a message and the dialog stays open.
                        // Otherwise the text is sent with the item id, or 0 if the id is null.
                        sure.setOnClickListener {
                            val length = text.text.toString().length
                            if (length == 0) {
                                showError("", "请输入提问内容")
                                return@setOnClickListener
                            }
                            submitAsk(text.text.toString(), data.id ?: 0) { board ->
                                dialog.dismiss()
                                // On success the new entry goes to the front of this item's
                                // replies and count rises by one, so a null count becomes 1. A
                                // null reply list is left untouched, but the count still rises.
                                data.reply?.add(0, board)
                                data.count = (data.count ?: 0) + 1
                                mAdapter.notifyDataSetChanged()
                            }
                        }
                    }

                    // A fresh child adapter is created on each bind, so entries from a previously
                    // bound item never carry over into a recycled row.
                    val adapter = RecyclerAdapter<BoardItem>(this@BoardActivity) { _adapter, parent, _ ->
                        val view: View = _adapter.getView(R.layout.board_adapter_child, parent)
                        val boardAskTitle = view.findViewById<TextView>(R.id.board_ask_title)
                        val boardAskTime = view.findViewById<TextView>(R.id.board_ask_time)
                        val boardReplyTitle = view.findViewById<TextView>(R.id.board_reply_title)

                        object : RecyclerHolder<BoardItem>(view) {
                            override fun setData(view: View, data: BoardItem, position: Int) {
                                boardAskTitle.text = data.info
                                boardAskTime.text = data.create_time
                                // A reply with non-empty text is shown with the first three
                                // characters of the formatted string colored. Otherwise the reply
                                // line is hidden, so recycled views do not keep old text.
                                if (data.reply?.info.isNullOrEmpty().not()) {
                                    boardReplyTitle.visibility = View.VISIBLE
                                    val color = ForegroundColorSpan(Color.parseColor("#2E5BFF"))
                                    val ssb = SpannableString(getString(R.string.board_reply, data.reply?.info ?: ""))
                                    ssb.setSpan(color, 0, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                                    boardReplyTitle.text = ssb
                                } else {
                                    boardReplyTitle.visibility = View.GONE
                                }
                            }
                        }
                    }
                    replyList.layoutManager = LinearLayoutManager(this@BoardActivity)
                    replyList.adapter = adapter
                    adapter.dataList.addAll(data.reply ?: arrayListOf())
                    adapter.notifyDataSetChanged()
                }
            }
        }

        mBoardList.layoutManager = LinearLayoutManager(this)
        mBoardList.adapter = mAdapter
        mBoardList.addItemDecoration(SpaceDecoration(mBoardList.dp2px(0)))

        // The indicator is closed after a 1000 ms delay rather than when the request returns.
        mRefreshLayout.setOnRefreshListener {
            page = 1
            getBoardList(true)
            mRefreshLayout.finishRefresh(1000)
        }
        mRefreshLayout.setOnLoadMoreListener {
            page++
            getBoardList(false)
            mRefreshLayout.finishLoadMore(1000)
        }

        // The first load uses page 1 without refresh. Because the list is still empty, appending
        // gives the same result as a refresh.
        showProgress()
        mBoardList.visibility = View.VISIBLE
        mTvEmpty.visibility = View.GONE
        mTvError.visibility = View.GONE
        getBoardList(false)
    }

    fun submitAsk(info: String, id: Int, onSuccess: (BoardItem) -> Unit) {
        // Taps while a request is pending are ignored without any message.
        if (isSubmitting) return
        isSubmitting = true
        showProgress()
        UberApi.getInstance()
            .create(MyServiceService::class.java)
            .submitAsk(info, id)
            .execute {
                onNext { payload ->
                    payload.isOk yes {
                        hideProgress()
                        isSubmitting = false
                        // An OK response without data counts as a failure, so onSuccess runs only
                        // with a non-null item.
                        if (payload.data == null) {
                            showError("", "提问失败")
                        } else {
                            payload.data?.let {
                                onSuccess(it)
                            }
                        }
                    } otherwise {
                        isSubmitting = false
                        hideProgress()
                        showError("", "提问失败")
                    }
                }

                onError {
                    isSubmitting = false
                    hideProgress()
                    showError("", "提问失败")
                }
            }
    }

    private fun getBoardList(isRefresh: Boolean) {
        UberApi.getInstance()
            .create(MyServiceService::class.java)
            .getNoticeList(page, 20)
            .execute {
                onNext { payload ->
                    payload.isOk yes {
                        // A null data field on an OK response matches neither branch, so only the
                        // progress indicator is hidden.
                        payload.data?.let {
                            if (it.isEmpty()) {
                                if (isRefresh) {
                                    mAdapter.dataList.clear()
                                    mAdapter.notifyDataSetChanged()
                                }
                                loadEmpty()
                            } else {
                                loadSuccess(it, isRefresh)
                            }
                        } ?: hideProgress()
                    } otherwise {
                        if (!isRefresh && page > 1) page--
                        loadFail()
                    }
                }

                onError {
                    if (!isRefresh && page > 1) page--
                    loadFail()
                }
            }
    }

    /**
     * Walks each reply list from the end so that removing an entry does not shift the indices
     * still to visit. An admin entry at i is removed and set as reply on the entry at i - 1, which
     * after the removal is still its predecessor. For example, [A, R(admin), B] keeps B at i=2,
     * then at i=1 removes R and sets A.reply = R, leaving [A, B].
     */
    private fun processData(list: List<BoardListItem>) {
        for (item in list) {
            item.reply?.let { replies ->
                // 管理员的回复挂到它前一条提问上
                var i = replies.size - 1
                while (i >= 0) {
                    if (replies[i].is_admin == 1 && i > 0) {
                        val data = replies.removeAt(i)
                        replies[i - 1].reply=data
                    }
                    i--
                }
            }
        }
    }

    /**
     * Refresh clears the existing rows first; otherwise the new page is appended. The list is
     * changed in place by processData before being added, so the passed items themselves are
     * altered.
     */
    fun loadSuccess(list: List<BoardListItem>, isRefresh: Boolean) {
        hideProgress()
        // 刷新列表
        if (isRefresh) {
            mAdapter.dataList.clear()
        }
        // 分离回复
        processData(list)
        // 赋值列表
        mAdapter.dataList.addAll(list)
        mAdapter.notifyDataSetChanged()

        mBoardList.visibility = View.VISIBLE
        mTvEmpty.visibility = View.GONE
        mTvError.visibility = View.GONE
    }

    fun loadFail() {
        hideProgress()
        // The error view replaces the list only when nothing has been loaded yet. A failed later
        // page keeps the rows already shown.
        if (mAdapter.dataList.isEmpty()) {
            mBoardList.visibility = View.GONE
            mTvEmpty.visibility = View.GONE
            mTvError.visibility = View.VISIBLE
        }
    }

    fun loadEmpty() {
        hideProgress()
        // Likewise, an empty later page, which is the normal end of paging, leaves the shown rows
        // in place.
        if (mAdapter.dataList.isEmpty()) {
            mBoardList.visibility = View.GONE
            mTvEmpty.visibility = View.VISIBLE
            mTvError.visibility = View.GONE
        }
    }
}
