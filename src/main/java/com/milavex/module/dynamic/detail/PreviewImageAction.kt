/*
 * Opens the preview with every URL of the list, and the clicked position is not passed on.
 */
package com.milavex.module.dynamic.detail

import android.view.View
import com.milavex.module.PreviewActivityBuilder

internal class PreviewImageAction(private val imsg: List<String>): (View,Int)-> Unit{
    override fun invoke(v: View, i: Int) {
        PreviewActivityBuilder.builder(imsg.toTypedArray()).start(v.context)
    }
}
