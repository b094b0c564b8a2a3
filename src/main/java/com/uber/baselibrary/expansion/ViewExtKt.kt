@file:JvmName("ViewExtKt")

package com.uber.baselibrary.expansion

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide

/**
 * true shows the view, false removes it from the layout (GONE).
 */
fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

@JvmName("setVisibleOf")
fun setVisible(view: View, visible: Boolean) = view.setVisible(visible)

/**
 * The text with surrounding whitespace removed.
 */
val TextView.textStr: String
    get() = text.toString().trim()

@JvmName("textStrOf")
fun TextView.getTextStr(): String = textStr

/**
 * Loads url into this view with Glide. The resource parameters are alternative names for the same
 * two images: a placeholder shown while loading, and an error image shown when loading fails.
 * When only a placeholder is given it is used for failures too, e.g. loadUrl(url, defRes = R.mipmap.x).
 * 0 means none.
 */
fun ImageView.loadUrl(
    url: Any?,
    placeholder: Int = 0,
    error: Int = 0,
    defaultResId: Int = 0,
    errorResId: Int = 0,
    defRes: Int = 0,
    defaultIcon: Int = 0,
    ivId: Int = 0,
    errorDrawable: Int = 0
) {
    val placeholderRes = listOf(placeholder, defaultResId, defRes, defaultIcon, ivId).firstOrNull { it != 0 } ?: 0
    val errorRes = listOf(error, errorResId, errorDrawable).firstOrNull { it != 0 } ?: placeholderRes
    var request = Glide.with(this).load(url)
    if (placeholderRes != 0) request = request.placeholder(placeholderRes)
    if (errorRes != 0) request = request.error(errorRes)
    request.into(this)
}
