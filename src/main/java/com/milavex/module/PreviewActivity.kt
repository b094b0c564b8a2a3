/*
 * Shows the given image URLs full screen on a black status bar, as a swipeable Banner loaded
 * through GlideImageLoader.
 */
package com.milavex.module

import android.os.Bundle

import com.bennyhuo.tieguanyin.annotations.Builder
import com.bennyhuo.tieguanyin.annotations.Required
import com.uber.baselibrary.common.BaseActivity
import com.uber.baselibrary.util.SetStatusBarColor
import com.milavex.R
import com.milavex.utils.GlideImageLoader
import com.youth.banner.Banner

@Builder
class PreviewActivity : BaseActivity() {
    @Required
    var images =  arrayOf<String>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview)

        SetStatusBarColor(this, R.color.black)
        findViewById<Banner>(R.id.imagePreLayout).apply {
            setIndicatorGravity(7)
            setImageLoader(GlideImageLoader())
            // The images must be set before start(), because start() begins rendering the list it
            // was given; an empty array shows no pages.
            setImages(images.toList())
            start()
        }


    }
}
