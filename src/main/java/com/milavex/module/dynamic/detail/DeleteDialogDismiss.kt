/*
 * Callback that simply dismisses whichever MaterialDialog it receives, doing nothing else.
 */
package com.milavex.module.dynamic.detail

import com.afollestad.materialdialogs.MaterialDialog

internal object DeleteDialogDismiss: Function1<MaterialDialog, Unit> {
  override fun invoke(dialog: MaterialDialog): Unit {
      dialog.dismiss()
  }
}
