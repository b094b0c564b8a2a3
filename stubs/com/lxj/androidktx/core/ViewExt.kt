// Stand-in for AndroidKTX (com.lxj.androidktx), written from this app's callers (not the real library).
package com.lxj.androidktx.core

import android.view.View
import android.view.ViewGroup

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

/** Margins in px; Int.MAX_VALUE keeps a side unchanged. Needs MarginLayoutParams. */
fun View.margin(
    leftMargin: Int = Int.MAX_VALUE,
    topMargin: Int = Int.MAX_VALUE,
    rightMargin: Int = Int.MAX_VALUE,
    bottomMargin: Int = Int.MAX_VALUE
) {
    val lp = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    if (leftMargin != Int.MAX_VALUE) lp.leftMargin = leftMargin
    if (topMargin != Int.MAX_VALUE) lp.topMargin = topMargin
    if (rightMargin != Int.MAX_VALUE) lp.rightMargin = rightMargin
    if (bottomMargin != Int.MAX_VALUE) lp.bottomMargin = bottomMargin
    layoutParams = lp
}
