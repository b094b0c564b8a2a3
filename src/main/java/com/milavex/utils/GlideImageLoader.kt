/*
 * Adapts the banner library's ImageLoader: each path is loaded with loadUrl, falling back to a
 * default image on error, into a new PhotoView per item.
 */
package com.milavex.utils

import android.content.Context
import android.widget.ImageView
import com.github.chrisbanes.photoview.PhotoView
import com.uber.baselibrary.expansion.loadUrl
import com.milavex.R
import com.youth.banner.loader.ImageLoader

class GlideImageLoader : ImageLoader() {
    override fun displayImage(context: Context, path: Any, imageView: ImageView) {
        imageView.loadUrl(path, error = R.drawable.ic_image_default_loading)
    }

    override fun createImageView(context: Context?): ImageView {
        return PhotoView(context)
    }

}
