/*
 * Shows the splash screen, runs a once-per-second countdown through SplashHandler, and then leaves
 * for one of three screens chosen in enterNextActivity. The skip button and the countdown both
 * call enterNextActivity, so hasEntered stops a second launch. mNeedUpdate, set by the update
 * check callback, blocks leaving at all.
 */
package com.milavex

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.view.View
import android.widget.TextView
import com.uber.baselibrary.common.BaseActivity
import com.uber.baselibrary.util.StatusBarUtil
import com.milavex.http.UserUtils
import com.milavex.module.login.RegisterActivity
import com.milavex.module.login.RegisterOrLoginActivity
import com.milavex.utils.UIHandler
import com.milavex.utils.UpdateUtils

class SplashActivity : BaseActivity() {

    private lateinit var mRoot: View
    private var handler: SplashHandler? = null
    private var hasEntered = false
    private val SKIP_WHAT = 1001
    private var mNeedUpdate = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        mRoot = findViewById(R.id.contentRoot)
        setTranslunt()
        handler = SplashHandler(this)

        findViewById<TextView>(R.id.splash_btn).setOnClickListener {
            enterNextActivity()
        }

        UpdateUtils.update(this, object : UpdateUtils.UpdateListener {
            override fun needUpdate(needUpdate: Boolean) {
                mNeedUpdate = needUpdate
            }
        }, forcedOnly = true)
        // The first message is sent without delay, so 5000 shows as 4 at once and navigation
        // follows about four seconds later.
        val message = Message.obtain()
        message.what = SKIP_WHAT
        message.arg1 = 5000
        handler!!.sendMessage(message)
    }

    inner class SplashHandler(act: SplashActivity) : UIHandler<SplashActivity>(act) {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            val activity: SplashActivity? = ref!!.get()
            val message = Message.obtain()
            if (msg!!.what == SKIP_WHAT) {
                // Each pass takes 1000 off arg1: 5000 becomes 4000 (label 4), then 3000, 2000 and
                // 1000 (label 1). At 0 the handler stops rescheduling and enters the next screen.
                var time = msg.arg1
                time -= 1000
                if (time > 0) {
                    val view = activity?.findViewById<TextView>(R.id.skip_splash)
                    view!!.text = "${time / 1000}秒后跳转"
                    message.what = SKIP_WHAT
                    message.arg1 = time
                    sendMessageDelayed(message, 1000)
                } else {
                    enterNextActivity()
                }
            }
        }
    }

    /**
     * From KitKat on, the status bar turns transparent and the root is padded by its height so
     * content starts below it.
     */
    private fun setTranslunt() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarUtil.transparentStatusBar(this)
            mRoot.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0)

        }
    }

    private fun enterNextActivity() {
        // While a forced update is needed, neither the button nor the timer navigates, and the
        // countdown ends without leaving.
        if(hasEntered || mNeedUpdate) return
        if (UserUtils.hasLogged) {
            hasEntered = true
            val user = UserUtils.user!!
            // A create_user of 1 goes to RegisterActivity; null or any other value opens the main
            // screen.
            if (user.create_user != null && user.create_user == 1) {
                startActivity(Intent(this@SplashActivity, RegisterActivity::class.java))

                finish()
            } else {

                MainActivityBuilder.builder()
                        .start(this@SplashActivity)
                finish()
            }

        } else {
            startActivity(Intent(this@SplashActivity, RegisterOrLoginActivity::class.java))
            hasEntered = true
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        handler?.removeCallbacksAndMessages(null)
        handler = null
    }
}
