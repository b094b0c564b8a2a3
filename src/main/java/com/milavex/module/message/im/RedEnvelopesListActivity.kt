/*
 * Displays the red envelopes list layout on creation and adds no logic beyond BaseActivity.
 */
package com.milavex.module.message.im

import android.os.Bundle
import com.uber.baselibrary.common.BaseActivity
import com.milavex.R

class RedEnvelopesListActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_red_envelopes_list)
    }
}
