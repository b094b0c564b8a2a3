/*
 * Runs the withdrawal screen for reward money. It loads the reward totals from the server, shows a
 * live amount after the 94% factor as the user types, and sends the request only after the
 * agreement, amount and bank checks pass. The amount is sent in fen. The activity also observes
 * the shared bank-update observable so a newly verified bank number shows up here. It registers in
 * onCreate and unregisters in onDestroy, so the shared observable doesn't keep a finished activity
 * reachable.
 */
package com.milavex.module.myself

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.uber.baselibrary.common.BaseActivity
import com.uber.baselibrary.expansion.OtherWise
import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.util.MoneyUtils
import com.uber.baselibrary.util.SetStatusBarColor
import com.uber.baselibrary.widget.CashInputFilter
import com.milavex.ProxyFactory
import com.milavex.R
import com.milavex.http.UberApi
import com.milavex.http.UserUtils
import com.milavex.http.service.MyServiceService
import java.util.Observable
import java.util.Observer

class WithDrawActivity : BaseActivity(),Observer {
    internal lateinit var mDefaultTxt: TextView
    private lateinit var mWithdrawMoney: EditText
    private lateinit var mActual: TextView
    private lateinit var mAgreement: RelativeLayout
    private lateinit var mAgreementImg: ImageView
    private lateinit var mAgreementTxt: TextView
    private lateinit var mChoosePeople: RelativeLayout
    /**
     * Starts false, so withDraw refuses until the agreement row is tapped. The click listener
     * flips this flag and swaps the checkbox image in the same step, keeping the two in step.
     */
    private var mAgreed: Boolean = false
    private lateinit var mChooseName: TextView
    private lateinit var mChoosePhone: TextView
    private lateinit var mSubmit: TextView
    private lateinit var mBack: ImageView
    override fun onDestroy() {
        super.onDestroy()
        ProxyFactory.updateBankObservable.deleteObserver(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw)
        SetStatusBarColor(this, R.color.white)
        ProxyFactory.updateBankObservable.addObserver(this)
        mBack = findViewById(R.id.contact_back)
        mDefaultTxt = findViewById(R.id.defaultTxt)
        mWithdrawMoney = findViewById(R.id.withdraw_money)
        mActual = findViewById(R.id.actualMoney)
        mWithdrawMoney.filters = arrayOf<InputFilter>(CashInputFilter())
        mAgreement = findViewById(R.id.ll_agree)
        mAgreementImg = findViewById(R.id.agreementImg)
        mAgreementTxt = findViewById(R.id.agreementTxt)
        mChoosePeople = findViewById(R.id.ll_choose_people)
        mChooseName = findViewById(R.id.choose_name)
        mChoosePhone = findViewById(R.id.choose_phone)
        mSubmit = findViewById(R.id.submit)
        mBack.setOnClickListener { finish() }
        mAgreement.setOnClickListener {
            if (mAgreed) {
                mAgreed = false
                mAgreementImg.setBackgroundResource(R.drawable.withdraw_unselect)
            } else {
                mAgreed = true
                mAgreementImg.setBackgroundResource(R.mipmap.withdraw_select)
            }
        }
        mAgreementTxt.setOnClickListener { }
        mSubmit.setOnClickListener { withDraw() }

        val mSpannableString = SpannableString("阅读并同意《能人服务协议》")
        // The span runs from index 5 to the end. It colours only the bracketed agreement title and
        // leaves the five leading characters in the default colour.
        mSpannableString.setSpan(ForegroundColorSpan(Color.parseColor("#2E5BFF")), 5, mSpannableString.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        mAgreementTxt.text = mSpannableString

        mChooseName.text = UserUtils.getUser()?.name
        // mChoosePhone holds the user's bank number, not a phone number. withDraw treats it being
        // empty as an unverified bank card.
        mChoosePhone.text = UserUtils.getUser()?.iden_bank_number

        getDefaultData()

        mWithdrawMoney.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Converts the typed yuan to fen, applies the 0.94 factor and truncates. For example,
            // if YuanToFen returns 10000, actual is 9400.0, and toInt gives 9400 for display.
            override fun afterTextChanged(s: Editable) {
                try {
                    val money = MoneyUtils.YuanToFen(s.toString())
                    val actual = money *0.94
                    mActual.text = MoneyUtils.FenToYuan(actual.toInt())
                } catch (e: Exception) {
                    // unparsable input leaves the actual amount unchanged
                }

            }
        })

    }

    private fun getDefaultData() {
        UberApi.getInstance().create(MyServiceService::class.java).getWithDrawDefaultData().execute {
            onNext {
                // A non-OK response leaves the default totals text as it was.
                if (it.isOk()) {
                    val data = it.data
                    data?.run {

                        // A null all, already or can is shown as 0.
                        mDefaultTxt.text = "总奖励：" + "￥" + MoneyUtils.FenToYuan(all ?: 0) + "  已提现：" + "￥" + MoneyUtils.FenToYuan(already ?: 0) + "  可提现：" + "￥" + MoneyUtils.FenToYuan(can ?: 0)

                    }
                } else OtherWise
            }
            onError { }

        }
    }

    /**
     * The checks run in a fixed order: agreement, then a non-empty amount, then the bank number,
     * then a non-zero fen value. The first one that fails shows its message and returns without
     * any network call.
     */
    private fun withDraw() {
        if (!mAgreed) {
            showError("", "未同意《能人服务协议》")
            return
        }
        if (mWithdrawMoney.text.toString().isEmpty()) {
            showError("", "请输入提现金额")
            return
        }
        if (mChoosePhone.text.isEmpty()) {
            showError("", "请先去'我的-设置中心-实名认证'验证银行卡号")
            return
        }
        val money = MoneyUtils.YuanToFen(mWithdrawMoney.text.toString()).toString()
        // Rejects inputs whose fen value is 0, such as "0" or "0.00", before any request is made.
        if (Integer.parseInt(money) == 0) {
            showError("", "金额不能为0")
            return
        }
        UberApi.getInstance().create(MyServiceService::class.java).withDraw(money).execute {
            onNext {
                // On success the screen closes. On a server-side failure the server's msg is shown
                // and the screen stays open so the user can retry.
                if (it.isOk()) {
                    showSuccess("", "提现成功，请等待交易成功短信")
                    finish()
                } else {
                    showError("", it.msg)
                }
            }
            onError {
                showError("", it.message)
            }
        }
    }

    /**
     * Only notifications from UpdateBankObservable refresh the bank number, which is reread from
     * the current user. The arg value is ignored.
     */
    override fun update(o: Observable, arg: Any?) {
        if (o is UpdateBankObservable) {
            mChoosePhone.text = UserUtils.getUser()?.iden_bank_number
        }

    }
}
