/*
 * Runs once a pay type is picked: it stores the type on the activity, then requests payment with a
 * PayResultHandler for that same type.
 */
package com.milavex.module.dynamic.userCenter

internal class PayTypeChosenAction(
        val selection: PayTypeSelectionAction)
    : (Int) -> Unit {
    override fun invoke(p1: Int) {
        selection.activity.payType = p1
        // A missing team_pay falls back to 0, but a null user throws here.
        selection.activity.presenter.payProtection(selection.activity.user?.team_pay
                ?: 0, p1, selection.activity.user!!.id, selection.activity.teamId, PayResultHandler(this, p1))
    }

}
