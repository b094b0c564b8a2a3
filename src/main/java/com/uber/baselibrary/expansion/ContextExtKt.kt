/*
 * Context helpers that read the screen size in pixels from the default display and build a loading
 * dialog with no title bar from a layout. The dialog's message view is hidden when no message is
 * given.
 */
@file:JvmName("ContextExtKt")

package com.uber.baselibrary.expansion

import android.app.Dialog
import android.content.Context
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import com.uber.baselibrary.R
import org.jetbrains.anko.windowManager

val Context.screenInfo: Pair<Int, Int>
    get() {
        val outMetrics = DisplayMetrics()
        // getMetrics fills outMetrics in place, so the Pair is read only after this call, e.g.
        // (1080, 1920) as width to height.
        windowManager.defaultDisplay.getMetrics(outMetrics)
        return outMetrics.widthPixels to outMetrics.heightPixels
    }

/**
 * Function form of screenInfo.
 */
@JvmName("screenInfoOf")
fun Context.getScreenInfo(): Pair<Int, Int> = screenInfo

fun Context.progressDialog(message: String?): Dialog {
    val dialog = Dialog(this, R.style.progress_dialog)
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    val view = LayoutInflater.from(this).inflate(R.layout.layout_progress_dialog, null)
    // This passes false for both null and "", so the text view only shows when there is real text.
    view.findViewById<TextView>(R.id.tv_loading).setVisible(message.isNullOrEmpty().not())
    view.findViewById<TextView>(R.id.tv_loading).text = message
    dialog.setContentView(
        view, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    )
    // The dialog is only built here, so the caller must call show() and later dismiss it.
    return dialog
}
