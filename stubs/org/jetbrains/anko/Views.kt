// Stand-in for Anko's view helpers (org.jetbrains.anko), written from this app's callers (not the real library).
package org.jetbrains.anko

import android.content.Context
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()

val Context.windowManager: WindowManager
    get() = getSystemService(Context.WINDOW_SERVICE) as WindowManager

/** Like findViewById: a missing id gives null (no check), so `view?.find<X>(id)` can be null-tested. */
@Suppress("UNCHECKED_CAST")
fun <T : View> View.find(id: Int): T = findViewById<View>(id) as T

var ImageView.imageResource: Int
    get() = throw UnsupportedOperationException("imageResource is write-only")
    set(value) = setImageResource(value)

var View.backgroundResource: Int
    get() = throw UnsupportedOperationException("backgroundResource is write-only")
    set(value) = setBackgroundResource(value)

var TextView.textColorResource: Int
    get() = throw UnsupportedOperationException("textColorResource is write-only")
    set(value) = setTextColor(context.getColor(value))

var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)
