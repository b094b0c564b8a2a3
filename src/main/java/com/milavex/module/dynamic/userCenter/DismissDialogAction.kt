/*
 * Dialog callback that dismisses the dialog given at construction, not the one passed in.
 */
package com.milavex.module.dynamic.userCenter

import com.afollestad.materialdialogs.MaterialDialog

internal class DismissDialogAction(private val dialog: MaterialDialog) : (MaterialDialog) -> Unit {
    override fun invoke(p1: MaterialDialog) {
        dialog.dismiss()
    }
}
