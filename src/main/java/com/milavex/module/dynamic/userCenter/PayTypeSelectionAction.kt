/*
 * Dialog callback that opens the pay-type picker for the activity and then dismisses its own
 * dialog; the chosen type continues in PayTypeChosenAction.
 */
package com.milavex.module.dynamic.userCenter

import com.afollestad.materialdialogs.MaterialDialog
import com.milavex.widget.PayTypeSelection

internal class PayTypeSelectionAction(
        private val dialog: MaterialDialog,
        val activity: UserCenterActivity
) : (MaterialDialog) -> Unit {
    override fun invoke(p1: MaterialDialog) = p1.let {
        PayTypeSelection.show(activity, PayTypeChosenAction(this@PayTypeSelectionAction))
        dialog.dismiss()
        // The let block ends with Unit so that invoke returns Unit.
        Unit
    }
}
