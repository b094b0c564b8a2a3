// Stand-in for AndroidKTX (com.lxj.androidktx), written from this app's callers (not the real library).
package com.lxj.androidktx.core

import android.content.Context
import android.content.res.Resources
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

internal fun dpToPx(resources: Resources, dp: Int): Int =
    (dp * resources.displayMetrics.density + 0.5f).toInt()

fun Context.dp2px(dp: Int): Int = dpToPx(resources, dp)

fun View.dp2px(dp: Int): Int = dpToPx(resources, dp)

fun Fragment.dp2px(dp: Int): Int = dpToPx(context?.resources ?: Resources.getSystem(), dp)

fun RecyclerView.ViewHolder.dp2px(dp: Int): Int = dpToPx(itemView.resources, dp)
