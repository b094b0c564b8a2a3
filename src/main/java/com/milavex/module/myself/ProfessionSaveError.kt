/*
 * Failure callback for a profession save: it hides the progress indicator and shows a generic
 * network error.
 */
package com.milavex.module.myself

import com.milavex.R

class ProfessionSaveError(private val activity: UserEditActivity) : (Throwable) -> Unit{
    override fun invoke(it: Throwable) {
        activity.hideProgress()
        activity.showError("", activity.getString(R.string.network_error))
    }
}
