/*
 * Switch listener whose change callback does nothing; one shared object serves every use, since it
 * holds no state.
 */
package com.milavex.module.message.im

import android.view.View
import com.netease.nim.uikit.common.ui.widget.SwitchButton

internal object TeamInfoActivityNoopListener : SwitchButton.OnChangedListener {
	override fun OnChanged(v: View?, checkState: Boolean) {
	}
}
