/*
 * Order-success screen with two exits: back to the plaza through MainActivity, or on to
 * MyOrderActivity. Both paths call finish, so this screen does not stay on the back stack behind
 * the next one.
 */
package com.milavex.module.plaza

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.bennyhuo.tieguanyin.annotations.Builder
import com.uber.baselibrary.common.BaseActivity
import com.uber.baselibrary.util.SetStatusBarColor
import com.milavex.MainActivity
import com.milavex.R
import com.milavex.module.myself.MyOrderActivity

@Builder
class PayResultActivity : BaseActivity(),View.OnClickListener{
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_result)
        SetStatusBarColor(R.color.white)
        initToolbar(true,"下单成功")

        findViewById<TextView>(R.id.backToPlaza).setOnClickListener(this)
        findViewById<TextView>(R.id.checkOrder).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.backToPlaza -> {
                // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing MainActivity in
                // the task. The intent also carries completeOrder set to true.
                Intent(this,MainActivity::class.java).apply {
                    putExtra("completeOrder",true)
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                }.apply {
                    startActivity(this)
                }
                finish()
            }
            R.id.checkOrder -> {
                startActivity(Intent(this,MyOrderActivity::class.java))
                finish()
            }
        }
    }
}
