package com.uber.baselibrary.widget

import android.app.Dialog
import android.content.Context
import android.view.inputmethod.InputMethodManager

import androidx.annotation.StyleRes

/**
 * Dialog that hides the soft keyboard when it is dismissed, so no keyboard is left over the
 * screen below.
 */
class CloseInputDialog(context: Context, @StyleRes themeResId: Int) : Dialog(context, themeResId) {

    override fun dismiss() {
        val view = currentFocus ?: window?.decorView
        if (view != null) {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
        super.dismiss()
    }
}
