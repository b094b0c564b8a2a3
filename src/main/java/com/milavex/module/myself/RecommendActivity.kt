/*
 * Shows a static invite page. onCreate sets the layout and a white status bar, then wires the back
 * button to finish the activity. Nothing is loaded, and the back button is the only view reference
 * kept.
 */
package com.milavex.module.myself

import android.os.Bundle
import android.widget.ImageView
import com.uber.baselibrary.common.BaseActivity
import com.uber.baselibrary.util.SetStatusBarColor
import com.milavex.R

/**
 * 描述：   邀请好友页面
 */
class RecommendActivity : BaseActivity() {

    //  返回
    private lateinit var mBack: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recommend)
        SetStatusBarColor(this, R.color.white)

        mBack = findViewById(R.id.contact_back)

        mBack.setOnClickListener { finish() }
    }
}
