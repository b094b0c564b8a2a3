/*
 * Lets the user choose or type a reward amount for the user id in the intent and passes it to the
 * presenter's doReward in cents. onCreate registers with the WeChat pay observable and the pay
 * listener registry, asks the presenter for the wallet balance, and wires three inputs. The radio
 * group and the edit text both write rewardPrice, whose observer mirrors every new value into the
 * amount label. Picking a radio button also writes the value into the edit text, which fires the
 * text watcher and parses it back. onDestroy undoes both registrations.
 */
package com.milavex.module.dynamic.userCenter

import android.Manifest
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText

import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.uber.baselibrary.expansion.extraDelegate
import com.uber.baselibrary.expansion.getTextStr
import com.uber.baselibrary.mvp.BaseMVPActivity
import com.uber.baselibrary.util.SetStatusBarColor
import com.milavex.ProxyFactory
import com.milavex.R
import com.milavex.UberApp
import com.milavex.module.myself.WXPayObservable
import com.milavex.presenter.dynamic.user_center.RewardPresenter
import com.milavex.utils.PayListenerUtils
import com.milavex.utils.PayResultListener

import java.util.Observable
import java.util.Observer

import kotlin.properties.Delegates

/**
 * Intent extra key for the Int id of the user being rewarded; extraDelegate is given 0 as its
 * default.
 */
const val REWARD_USER_ID = "reward_user_id"

class RewardActivity : BaseMVPActivity<RewardPresenter>(),
    Observer,
    IWXAPIEventHandler,
    PayResultListener {

    private val permissions = arrayOf(
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    // Named apart from the platform Context.getUserId() (hidden API) that the getter would clash with.
    @get:JvmName("getUserIdParam")
    var userId by extraDelegate(REWARD_USER_ID, 0)
    /**
     * Delegates.observable runs the callback on every assignment, even when the value is the same,
     * so the label always shows the last value set.
     */
    private var rewardPrice by Delegates.observable(0.0) { _, _, new ->
        findViewById<TextView>(R.id.rewardAmount).text = new.toString()
    }

    var payType = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reward)
        SetStatusBarColor(this, R.color.white)
        initToolbar(true, "打赏")

        ProxyFactory.getWXPayObservable().addObserver(this)
        // Only starts the balance request; setAmount is the method that displays a balance.
        presenter.getUserAmount()
        UberApp.wxapi.handleIntent(intent, this)
        PayListenerUtils.getInstance().addListener(this)

        // Ids outside the three selections leave rewardPrice unchanged, but the edit text is still
        // rewritten with the current value.
        findViewById<RadioGroup>(R.id.amountSelection).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.selection1 -> rewardPrice = 1.0
                R.id.selection2 -> rewardPrice = 5.0
                R.id.selection3 -> rewardPrice = 10.0
            }
            // Writing e.g. "5.0" fires afterTextChanged, which parses it back to 5.0, so both
            // paths agree.
            findViewById<AppCompatEditText>(R.id.amountEdit).setText(rewardPrice.toString())
        }
        findViewById<AppCompatEditText>(R.id.amountEdit).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Empty or non-numeric text becomes 0.0, e.g. "" or "abc" gives 0.0 and "2.5"
                // gives 2.5.
                rewardPrice = findViewById<AppCompatEditText>(R.id.amountEdit).getTextStr().toDoubleOrNull() ?: 0.0
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        // Sends whatever rewardPrice holds at tap time, e.g. 2.5 becomes 250 cents.
        findViewById<TextView>(R.id.rewardNow).setOnClickListener {
            // amount in cents, rounded so that e.g. 0.29 does not become 28
            presenter.doReward(userId, Math.round(rewardPrice * 100).toInt())
        }
    }

    fun setAmount(amount: Int) {
        // Shows the amount exactly as passed, with no unit conversion or formatting.
        findViewById<TextView>(R.id.balanceReminder).text = "钱包可用余额：${amount}元"
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp?) {
    }

    override fun update(o: Observable?, arg: Any?) {
        // WeChat pay responses reach onResp only when payType is 1; it starts at 2.
        if (o is WXPayObservable && payType == 1 && arg is BaseResp) onResp(arg)
    }

    override fun onPaySuccess() {

    }

    override fun onPayError() {
        showError(msg = "支付失败")
    }

    override fun onPayCancel() {
        showError(msg = "支付取消")
    }

    /**
     * Removes the observer and the pay listener added in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        ProxyFactory.getWXPayObservable().deleteObserver(this)
        PayListenerUtils.getInstance().removeListener(this)
    }
}
