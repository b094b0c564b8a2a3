package com.uber.baselibrary.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.google.android.exoplayer2.SimpleExoPlayer

/**
 * 通用的RecyclerView适配器, 每个item的Holder由create生成
 *
 * @property context Context
 * @property create 参数为 adapter, parent, viewType
 */
open class RecyclerAdapter<T>(
    val context: Context,
    private val create: (RecyclerAdapter<T>, ViewGroup, Int) -> RecyclerHolder<T>
) : RecyclerView.Adapter<RecyclerHolder<T>>() {

    /**
     * The items shown. Changing it directly needs a notify call; refreshData does both.
     */
    var dataList: MutableList<T> = mutableListOf()
        @JvmName("dataList") get
        @JvmName("dataList") set

    /**
     * Players created by PlayerRecyclerHolder rows, so the owner can stop or release them.
     */
    val playerList: MutableList<SimpleExoPlayer> = mutableListOf()
        @JvmName("playerList") get

    /**
     * A position kept for the holders to read, e.g. the highlighted row; -1 means none.
     */
    var selectedPosition = -1
        @JvmName("selectedPosition") get

    /**
     * Called with the item view and its position when a row is clicked.
     */
    var onItemClick: ((View, Int) -> Unit)? = null

    var onItemLongClick: ((View, Int) -> Unit)? = null

    // Function forms of the properties above, e.g. getDataList() or setOnItemClick { v, i -> }.
    fun getDataList(): MutableList<T> = dataList

    fun setDataList(list: MutableList<T>) {
        dataList = list
    }

    fun getPlayerList(): MutableList<SimpleExoPlayer> = playerList

    fun getSelectedPosition(): Int = selectedPosition

    /**
     * Either name may be used for the listener: setOnItemClick(onItemClick = …) or
     * setOnItemClick(onClick = …).
     */
    fun setOnItemClick(onItemClick: ((View, Int) -> Unit)? = null, onClick: ((View, Int) -> Unit)? = null) {
        this.onItemClick = onItemClick ?: onClick
    }

    @JvmName("setOnItemLongClickListener")
    fun setOnItemLongClick(onItemLongClick: (View, Int) -> Unit) {
        this.onItemLongClick = onItemLongClick
    }

    /**
     * Inflates layoutId for a row of parent without attaching it.
     */
    fun getView(layoutId: Int, parent: ViewGroup): View =
        LayoutInflater.from(context).inflate(layoutId, parent, false)

    fun getItem(position: Int): T = dataList[position]

    /**
     * Replaces the items with a copy of dataSet (null means none) and redraws the list.
     */
    fun refreshData(dataSet: List<T>?) {
        val items = dataSet?.toList() ?: emptyList()
        dataList.clear()
        dataList.addAll(items)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder<T> =
        create(this, parent, viewType)

    override fun onBindViewHolder(holder: RecyclerHolder<T>, position: Int) {
        // Set before setData, so a holder that sets its own listeners on the row keeps them. The
        // position is read at click time, so rows moved since binding report where they are now.
        holder.convertView.setOnClickListener { v ->
            val current = holder.adapterPosition
            if (current != RecyclerView.NO_POSITION) onItemClick?.invoke(v, current)
        }
        holder.convertView.setOnLongClickListener { v ->
            val current = holder.adapterPosition
            val listener = onItemLongClick
            if (listener != null && current != RecyclerView.NO_POSITION) {
                listener(v, current)
                true
            } else {
                false
            }
        }
        holder.setData(holder.convertView, dataList[position], position)
    }

    override fun getItemCount(): Int = dataList.size
}
