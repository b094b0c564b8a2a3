package com.uber.baselibrary.widget

import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * 基础的Holder, 只有T 泛型
 *
 * @property convertView View // 同 itemView
 */
abstract class RecyclerHolder<T>(val convertView: View) : RecyclerView.ViewHolder(convertView) {

    /**
     * Called with the holder's own view and the adapter position; convertView is the same view as
     * itemView, passed again for convenience.
     */
    abstract fun setData(convertView: View, data: T, position: Int)
}
