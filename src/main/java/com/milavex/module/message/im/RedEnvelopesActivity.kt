/*
 * Shows the red envelopes screen by inflating its layout on creation and adds no other behavior.
 */
package com.milavex.module.message.im

import android.os.Bundle
import com.uber.baselibrary.common.BaseActivity
import com.milavex.R

class RedEnvelopesActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_red_envelopes)
    }
}
