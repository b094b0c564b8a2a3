/*
 * Dismisses the dialog given at construction and ignores the dialog passed to invoke.
 */
package com.milavex.module.message.im

import com.afollestad.materialdialogs.MaterialDialog

internal class DismissDialogAction(private val dialog: MaterialDialog) : (MaterialDialog) -> Unit {
    override fun invoke(it: MaterialDialog) {
        dialog.dismiss()
    }
}
