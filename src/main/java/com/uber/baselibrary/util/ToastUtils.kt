package com.uber.baselibrary.util

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.uber.baselibrary.R

/**
 * Toasts in the same style as BaseActivity's, for code without a BaseActivity at hand.
 */
object ToastUtils {

    /**
     * A short centred toast with the error icon and msg, and no title.
     */
    fun showErrorToast(msg: String, context: Context) {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_uber_base_toast, null)
        view.findViewById<ImageView>(R.id.toast_icon).setImageResource(R.mipmap.icon_error_toast)
        view.findViewById<TextView>(R.id.toast_title).visibility = View.GONE
        view.findViewById<TextView>(R.id.toast_tv).text = msg
        Toast(context.applicationContext).apply {
            duration = Toast.LENGTH_SHORT
            setGravity(Gravity.CENTER_VERTICAL, 0, -50)
            this.view = view
            show()
        }
    }
}
