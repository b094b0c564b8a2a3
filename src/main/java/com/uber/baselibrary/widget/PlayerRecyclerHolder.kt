package com.uber.baselibrary.widget

import android.view.View

import com.google.android.exoplayer2.SimpleExoPlayer

/**
 * 用RecyclerView的, 使用了 PlayerView会用得到这个
 *
 * @param T : Any
 */
abstract class PlayerRecyclerHolder<T : Any>(convertView: View, val playerList: MutableList<SimpleExoPlayer>) : RecyclerHolder<T>(convertView)
