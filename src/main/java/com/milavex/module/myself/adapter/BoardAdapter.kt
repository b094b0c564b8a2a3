/*
 * Feeds an expandable list of notice-board posts. Each group is a BoardListItem, and its children
 * are the BoardItem entries of that item's reply list, each with an optional nested reply. Callers
 * fill dataList, and the list view pulls counts, items and views through the adapter overrides.
 * Rows are recycled through holder objects stored in the view tag, so a view's layout must match
 * the holder class it is cast to. The Ask button in each group header forwards clicks to the
 * single AskListener set through setAskListener.
 */
package com.milavex.module.myself.adapter

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.TextView
import com.milavex.R
import com.milavex.module.myself.entity.BoardItem
import com.milavex.module.myself.entity.BoardListItem

/**
 * 功能: 告示板分组ListAdapter
 */
class BoardAdapter(val context: Context) : BaseExpandableListAdapter() {
    /**
     * Public and mutable. The adapter never calls notifyDataSetChanged itself, so whoever replaces
     * or edits this list must notify the list view.
     */
    var dataList = mutableListOf<BoardListItem>()
    private val inflater: LayoutInflater

    init {
        inflater = LayoutInflater.from(context)
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean = true

    override fun getGroup(groupPosition: Int): BoardListItem = dataList[groupPosition]

    /**
     * Falls back to an empty BoardItem when the group's reply list is null or yields null, so
     * getChildView always binds a non-null item.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): BoardItem = dataList
            .get(groupPosition).reply?.get(childPosition)
            ?: BoardItem()


    override fun getGroupId(groupPosition: Int): Long = groupPosition.toLong()

    /**
     * Child ids repeat across groups: child 0 of every group gets id 0. They are unique only
     * together with the group position.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long = childPosition.toLong()

    override fun hasStableIds(): Boolean = true

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val holderGroup: HolderGroup
        if (convertView == null) {
            view = inflater.inflate(R.layout.board_adapter_head, null)
            holderGroup = HolderGroup(view)
            view.tag = holderGroup
        } else {
            view = convertView
            holderGroup = convertView.tag as HolderGroup
        }
        // The first group hides its header view and every later group shows it. Both branches are
        // needed because a recycled view may still carry the other state.
        if (groupPosition == 0) {
            holderGroup.boardHead.visibility = View.GONE
        } else {
            holderGroup.boardHead.visibility = View.VISIBLE
        }
        val item = getGroup(groupPosition)
        // A null count shows as zero; for example, count = null gives "0条".
        holderGroup.boardCount.text = "${item.count ?: 0}条"
        // The post's info is passed as the format argument of the board_item_title string
        // resource.
        holderGroup.boardTitle.text = context.getString(R.string.board_item_title, item.info)
        holderGroup.boardTime.text = item.create_time
        // The listener is reassigned on every bind and reads mListener at click time, so a
        // listener set after the rows exist still receives clicks.
        holderGroup.boardAsk.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mListener?.ask()
            }

        })
        return view
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val holderChild: HolderChild
        if (convertView == null) {
            view = inflater.inflate(R.layout.board_adapter_child, null)
            holderChild = HolderChild(view)
            view.tag = holderChild
        } else {
            view = convertView
            holderChild = convertView.tag as HolderChild
        }
        val item = getChild(groupPosition, childPosition)
        holderChild.boardAskTitle.text = item.info
        holderChild.boardAskTime.text = item.create_time
        // The reply line shows only when a nested reply has non-empty info. Otherwise it is
        // hidden, which also clears a reply left visible by a recycled view.
        if (item.reply != null && item.reply?.info != null && item.reply?.info?.isNotEmpty() == true) {
            holderChild.boardReplyTitle.visibility = View.VISIBLE
            val colorSpan: ForegroundColorSpan = ForegroundColorSpan(Color.parseColor("#2E5BFF"))
            val colorStr: SpannableString = SpannableString(context.getString(R.string.board_reply, item.reply?.info ?: ""))
            // Colours characters 0 to 2 of the formatted board_reply text. The formatted string
            // must be at least three characters long, or setSpan throws.
            colorStr.setSpan(colorSpan, 0, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            holderChild.boardReplyTitle.text = colorStr
        } else {
            holderChild.boardReplyTitle.visibility = View.GONE
        }
        return view
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // A null reply list counts as zero children, so that group expands into no rows.
        return dataList.get(groupPosition).reply?.size ?: 0
    }

    override fun getGroupCount(): Int {
        return dataList.size
    }

    /**
     * Caches the header row's views so that findViewById runs once per inflated view rather than
     * on every bind.
     */
    inner class HolderGroup(convertView: View) {
        var boardHead = convertView.findViewById<View>(R.id.header)
        var boardCount = convertView.findViewById<TextView>(R.id.board_count)
        var boardTitle = convertView.findViewById<TextView>(R.id.board_title)
        var boardTime = convertView.findViewById<TextView>(R.id.board_time)
        var boardAsk = convertView.findViewById<TextView>(R.id.board_ask)

    }

    inner class HolderChild(convertView: View) {
        var boardAskTitle = convertView.findViewById<TextView>(R.id.board_ask_title)
        var boardAskTime = convertView.findViewById<TextView>(R.id.board_ask_time)
        var boardReplyTitle = convertView.findViewById<TextView>(R.id.board_reply_title)

    }

    /**
     * Callback for the Ask button in group headers. It carries no position, so the receiver cannot
     * tell which group was tapped.
     */
    interface AskListener {
        fun ask()
    }

    private var mListener: AskListener? = null

    fun setAskListener(listener: AskListener?) {
        mListener = listener
    }


}
