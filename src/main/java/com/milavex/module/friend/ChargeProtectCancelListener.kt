package com.milavex.module.friend

import android.app.Dialog
import android.view.View

/**
 * Cancel button of the charge-protection dialog: closes it without saving.
 */
open class ChargeProtectCancelListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
