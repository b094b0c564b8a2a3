/*
 * Tells DiffUtil how to compare two item lists. Items are treated as the same element when their
 * hashCode values match, and as having unchanged contents when equals holds.
 */
package com.uber.baselibrary.widget

import androidx.recyclerview.widget.DiffUtil

class DiffCallBack<T>(oldData: List<T>, newData: List<T>) : DiffUtil.Callback() {

    private val oldData: List<T>

    private val newData: List<T>

    init {
        this.oldData = oldData
        this.newData = newData
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // A null element throws NullPointerException here; two distinct items with equal hash
        // codes are matched as one item.
        return oldData[oldItemPosition]!!.hashCode() == newData[newItemPosition]!!.hashCode()
    }

    override fun getOldListSize(): Int {
        return oldData.size
    }

    override fun getNewListSize(): Int {
        return newData.size
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldData[oldItemPosition] == newData[newItemPosition]
    }
}
