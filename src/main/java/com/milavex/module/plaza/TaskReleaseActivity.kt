/*
 * Lets the user fill in an order for a plaza task (quantity, delivery address, contact), pick a
 * payment method, submit the order to the server and then pay. A tap on payNow runs placeAnOrder,
 * which checks the input and then calls doPay; doPay posts the order and either starts a
 * WeChat/Alipay payment through PayUtils or goes straight to the result screen. WeChat results
 * reach onResp either through handleIntent or through the WXPayObservable observer. onResp
 * forwards them to PayListenerUtils, which calls back onPaySuccess, onPayError or onPayCancel. The
 * observer and listener registered in onCreate are removed again in onDestroy.
 */
package com.milavex.module.plaza

import android.Manifest
import android.os.Bundle
import android.view.View

import com.bennyhuo.tieguanyin.annotations.Builder
import com.bennyhuo.tieguanyin.annotations.Required
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.uber.baselibrary.common.BaseActivity
import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.expansion.getTextStr
import com.uber.baselibrary.expansion.loadUrl
import com.uber.baselibrary.util.SetStatusBarColor
import com.milavex.ProxyFactory
import com.milavex.R
import com.milavex.UberApp
import com.milavex.bean.plaza.TaskDetail
import com.milavex.http.UberApi
import com.milavex.http.service.PlazaService
import com.milavex.module.myself.WXPayObservable
import com.milavex.utils.PayListenerUtils
import com.milavex.utils.PayResultListener
import com.milavex.utils.PayUtils
import com.milavex.widget.PayTypeSelection

import de.hdodenhof.circleimageview.CircleImageView

import kotlinx.android.synthetic.main.activity_task_release.*

import java.util.Observable
import java.util.Observer

@Builder
class TaskReleaseActivity : BaseActivity(), View.OnClickListener,
                            IWXAPIEventHandler, PayResultListener, Observer {

    /**
     * Marked required for the generated builder, but every use goes through ?.let, so a null
     * detail leaves the header unfilled and makes doPay do nothing.
     */
    @Required
    var detail: TaskDetail? = null

    /**
     * 支付方式,1:微信支付 2:支付宝支付 3:钱包支付
     */
    private var payType = 2

    /**
     * Asked for in onCreate; a refusal only shows a message about Alipay and the screen stays
     * usable.
     */
    private val permissions = arrayOf(
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task_release)
        SetStatusBarColor(this, R.color.white)
        this.initToolbar(true, "填写订单")
        // Registration here is paired with deleteObserver and removeListener in onDestroy, so a
        // destroyed activity stops getting payment results.
        ProxyFactory.getWXPayObservable().addObserver(this)
        initView()
        initListener()
        // Hands this activity's intent to the WeChat API with this as the handler, so a WeChat
        // result carried in the launch intent can reach onResp.
        UberApp.wxapi.handleIntent(intent, this)
        PayListenerUtils.getInstance().addListener(this)
        // The grant callback is empty; only a refusal has an effect.
        requestUberPermissions(*permissions, onGranted = {}, refuse = { showError(msg = "拒绝此权限将无法使用支付宝支付") })
    }

    /**
     * A task type of 1 is labelled 商品, and any other value is labelled 服务.
     */
    private fun initView() {
        detail?.let {
            theShopSName.text = it.company_name
            val merchant: CircleImageView = logoImage
            merchant.loadUrl(it.company_pic)
            numberOfProducts.text = "共${it.task_count}个商品"
            companyInfo.text = it.company_register_time
            logoImage.loadUrl(it.company_pic, error = R.mipmap.icon_default_avatar)
            merchantLabel.text = if (it.type == 1) "商品" else "服务"
        }
    }

    private fun initListener() {
        minus.setOnClickListener(this)
        plus.setOnClickListener(this)
        payNow.setOnClickListener(this)
        paymentMethodLayout.setOnClickListener(this)
    }

    /**
     * Checks run in a fixed order: quantity, payment type, address, contact name, phone. The first
     * failure shows its message and stops. For example, a quantity of "abc" gives toIntOrNull
     * null, which becomes 0 and shows 数量必须大于0.
     */
    private fun placeAnOrder() {
        var num = numEdit.getTextStr()
        if ((num.toIntOrNull() ?: 0) <= 0) {
            showError(msg = "数量必须大于0")
        } else if (payType != 1
                && payType != 2
                && payType != 3
        ) {
            showError(msg = "请选择支付方式")
        } else {
            var address = harvestAddress.getTextStr()
            if (address.isEmpty()) {
                showError(msg = "请填写收货地址")
                return
            }
            var contact = this.contact.getTextStr()
            if (contact.isEmpty()) {
                showError(msg = "请填写联系人姓名")
                return
            }
            var contactInfo = this.contactInfo.getTextStr()
            if (contactInfo.isEmpty()) {
                showError(msg = "请填写联系方式")
                return
            }
            doPay()
        }
    }

    /**
     * Fields are read from the views again at submit time; the quantity has already been checked
     * to be a positive integer by placeAnOrder.
     */
    private fun doPay() {
        detail?.let {
            UberApi
                .instance.create(PlazaService::class.java)
                .placeAnOrder(
                    task_id = it.id,
                    number = Integer.parseInt(numEdit.getTextStr()),
                    type = payType,
                    address = harvestAddress.getTextStr(),
                    user_name = contact.getTextStr(),
                    user_phone = contactInfo.getTextStr()
                ).execute(this) {
                    // The progress shown here is hidden in both onNext and onError, so a failure
                    // never leaves the dialog on screen.
                    onSubscribe {
                        showProgress("正在提交订单")
                    }
                    onNext {
                        hideProgress()
                        if (it.isOk) {
                            // With payType 2, is_need_pay 1 and a non-empty pay_content, PayUtils
                            // starts Alipay. If is_need_pay is 0, the result screen opens at once.
                            // Wallet payment (3) has no client-side payment step.
                            when (payType) {
                                1, 2 ->
                                    it.data?.let {
                                        if (
                                            it.is_need_pay == 1
                                            && !it.pay_content.isNullOrEmpty()
                                        ) {
                                            PayUtils
                                                    .getInstance(this@TaskReleaseActivity)
                                                    .pay(payType, it.pay_content)
                                        } else {
                                            this@TaskReleaseActivity.startPayResultActivity()
                                            finish()
                                        }
                                    }
                                else -> {
                                    this@TaskReleaseActivity.startPayResultActivity()
                                    finish()
                                }
                            }
                        } else {
                            showError("", it.msg)
                        }
                    }
                    onError {
                        hideProgress()
                        showError("", it.message)
                    }
                }

        }
    }

    /**
     * Minus stops at 0 and plus stops at 99. A quantity of 0 is left for placeAnOrder to reject.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.minus -> {
                var num = numEdit.getTextStr().toIntOrNull() ?: 0
                if (num > 0) {
                    num--
                    numEdit.setText(num.toString())
                }
            }
            R.id.plus -> {
                var num = numEdit.getTextStr().toIntOrNull() ?: 0
                if (num < 99) {
                    num++
                    numEdit.setText(num.toString())
                }
            }
            R.id.payNow -> {
                placeAnOrder()
            }
            R.id.paymentMethodLayout -> {
                // Stores the chosen type and shows its label; a value other than 1–3 leaves the
                // label unchanged.
                PayTypeSelection.show(this) { payType ->
                    this.payType = payType
                    when (payType) {
                        1 -> {
                            paymentMethod.text = "微信支付"
                        }
                        2 -> {
                            paymentMethod.text = "支付宝支付"
                        }
                        3 -> {
                            paymentMethod.text = "钱包支付"
                        }
                    }
                }
            }
        }
    }

    /**
     * Only WeChat pay events are handled, and only while WeChat is the selected method, so stray
     * broadcasts do not affect an Alipay or wallet order.
     */
    override fun update(o: Observable?, arg: Any?) {
        if (o is WXPayObservable && payType == 1) {
            if (arg is BaseResp) {
                onResp(arg)
            }
        }
    }

    override fun onReq(p0: BaseReq?) {}

    override fun onResp(resp: BaseResp) {
        // Only responses of type 5 are handled; any other response type is ignored.
        if (resp.type == 5) {
            //微信支付返回
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                //支付成功
                PayListenerUtils.getInstance().addSuccess()
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                //取消支付
                PayListenerUtils.getInstance().addCancel()
            } else {
                //支付失败
                PayListenerUtils.getInstance().addError()
            }
        }
    }

    /**
     * Success opens the result screen and closes this one. Error and cancel only show a message,
     * so the user can try paying again.
     */
    override fun onPaySuccess() {
        startPayResultActivity()
        finish()
    }

    override fun onPayError() {
        showError(msg = "支付失败")
    }

    override fun onPayCancel() {
        showError(msg = "支付取消")
    }

    /**
     * Undoes both registrations made in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        ProxyFactory.getWXPayObservable().deleteObserver(this)
        PayListenerUtils.getInstance().removeListener(this)
    }
}
