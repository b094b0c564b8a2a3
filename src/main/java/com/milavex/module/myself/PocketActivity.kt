/*
 * Shows a wallet screen. onCreate binds the views and wires buttons that close the screen or open
 * the detail, withdraw and charge screens. onResume fetches the account balance each time the
 * screen comes back into view. The balance row is updated only when a response reports success and
 * carries account data. A failed request changes nothing on screen.
 */
package com.milavex.module.myself

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.uber.baselibrary.common.BaseActivity
import com.uber.baselibrary.expansion.OtherWise
import com.uber.baselibrary.expansion.WhitData
import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.util.MoneyUtils
import com.uber.baselibrary.util.SetStatusBarColor
import com.milavex.R
import com.milavex.http.UberApi
import com.milavex.http.service.MyServiceService

class PocketActivity : BaseActivity() {
    /**
     * These lateinit views are assigned in onCreate, and reading one before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mBack: ImageView
    private lateinit var mPocketDetail: TextView
    private lateinit var mLLMoney: RelativeLayout
    private lateinit var mMoneyDetail: TextView
    private lateinit var mWithDraw: TextView
    private lateinit var mCharge: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pocket)
        SetStatusBarColor(this, R.color.white)
        mBack = findViewById(R.id.contact_back) as ImageView
        mPocketDetail = findViewById(R.id.pocket_detail) as TextView
        mLLMoney = findViewById(R.id.ll_money) as RelativeLayout
        mMoneyDetail = findViewById(R.id.money_detail) as TextView
        mWithDraw = findViewById(R.id.with_draw) as TextView
        mCharge = findViewById(R.id.charge) as TextView
        mBack.setOnClickListener {
            finish()
        }
        mPocketDetail.setOnClickListener {
            val intent = Intent(this, PocketDetailActivity::class.java)
            startActivity(intent)
        }
        mWithDraw.setOnClickListener {
            val intent = Intent(this, WithDrawActivity::class.java)
            startActivity(intent)
        }
        mCharge.setOnClickListener {
            val intent = Intent(this, ChargeActivity::class.java)
            startActivity(intent)
        }

    }

    /**
     * This runs on first display and again after returning from a launched screen, so a withdrawal
     * or charge made there is reflected in the balance.
     */
    override fun onResume() {
        super.onResume()
        getMoney()
    }

    private fun getMoney() {
        // The request goes through the UberApi singleton, and execute receives the onNext and
        // onError handlers declared in this block.
        UberApi.getInstance().create(MyServiceService::class.java).getMoneyAccount().execute {
            onNext { payload ->
                if (payload.isOk()) {
                    // Show the balance only when the account data is present
                    WhitData(payload.data?.apply {
                        mLLMoney.visibility = View.VISIBLE
                        // A null amount is passed as 0, so the row shows the zero formatting
                        // instead of failing.
                        mMoneyDetail.text = MoneyUtils.FenToYuan(amount ?: 0)
                    })
                } else OtherWise

            }
            onError {
            }
        }
    }
}
