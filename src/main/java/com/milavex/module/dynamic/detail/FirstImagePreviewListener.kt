/*
 * Opens the image preview on click with only the first URL; an empty list yields an empty array.
 */
package com.milavex.module.dynamic.detail

import android.view.View
import com.milavex.module.PreviewActivityBuilder

internal class FirstImagePreviewListener(private val imsg: List<String>) : View.OnClickListener {
    override fun onClick(view: View) {
        PreviewActivityBuilder.builder(imsg.take(1).toTypedArray()).start(view.context)
    }
}
