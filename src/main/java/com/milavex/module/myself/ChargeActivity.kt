/*
 * Runs the account top-up screen, sending an entered amount to the server's charge endpoint and
 * then handing the returned order to either the WeChat or the Alipay client. The user picks the
 * channel in a bottom dialog, which is stored in mType and read at submit time and again when a
 * result arrives. WeChat results come back either through the IWXAPIEventHandler callback or as a
 * BaseResp pushed through the shared WX pay observable. Both paths end in onResp, while Alipay
 * results are handled inside goToAliPay. A progress indicator shown on submit stays up until one
 * of these result paths, or a failure branch, hides it.
 */
package com.milavex.module.myself

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.alipay.sdk.app.PayTask
import com.google.gson.Gson
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.uber.baselibrary.common.BaseActivity
import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.util.MoneyUtils
import com.uber.baselibrary.util.SetStatusBarColor
import com.uber.baselibrary.widget.CashInputFilter
import com.milavex.ProxyFactory
import com.milavex.R
import com.milavex.http.Payload
import com.milavex.http.UberApi
import com.milavex.http.service.MyServiceService
import com.milavex.module.myself.entity.WXRet

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Observable
import java.util.Observer

/**
 * Acts as both the WeChat SDK event handler and a java.util.Observer, so a payment response can
 * reach onResp either directly or through update.
 */
class ChargeActivity : BaseActivity(), IWXAPIEventHandler, Observer {

    /**
     * Selected channel, WEIPAY or ALIPAY; it changes only when the dialog's confirm button is
     * pressed, and is sent as-is to the charge call.
     */
    private var mType: Int = ALIPAY
    private lateinit var mPayType: TextView
    private lateinit var mPayIcon: ImageView
    private lateinit var mPayMoney: EditText
    private lateinit var mSubmit: TextView
    private lateinit var mBack:ImageView
    private lateinit var mChooseType: RelativeLayout
    private var mWXAppId = "YOUR_WECHAT_APP_ID"
    private lateinit var mWXApi: IWXAPI
    /**
     * Tracks whether READ_PHONE_STATE was granted; it is set in onCreate and refreshed in
     * onRequestPermissionsResult, and submit refuses Alipay while it is false.
     */
    private var mPermission = false
    /**
     * Removes the observer added in onCreate so the shared observable stops calling update on a
     * finished activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        ProxyFactory.getWXPayObservable().deleteObserver(this)
    }


    /**
     * These integers are the channel codes passed to the charge request, so changing them changes
     * what the server receives.
     */
    companion object {
        const val WEIPAY = 1
        const val ALIPAY = 2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_charge)

        this.SetStatusBarColor(R.color.white)

        // Registered before any payment starts, so a WeChat result published later reaches update.
        ProxyFactory.getWXPayObservable().addObserver(this@ChargeActivity)
        mBack = findViewById(R.id.contact_back)
        mChooseType = findViewById(R.id.choose_type)
        mPayType = findViewById(R.id.pay_type)
        mPayIcon = findViewById(R.id.pay_icon)
        mPayMoney = findViewById(R.id.pay_money)
        // Limits what can be typed into the amount field to what CashInputFilter accepts.
        mPayMoney.filters = arrayOf<InputFilter>(CashInputFilter())
        mSubmit = findViewById(R.id.submit)
        mWXApi = WXAPIFactory.createWXAPI(this, mWXAppId, false)
        // Lets the SDK process the intent that launched the activity, with this activity as the
        // handler for any request or response it carries.
        mWXApi.handleIntent(intent,this)
        mWXApi.registerApp(mWXAppId)


        // Asks for READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE with request code 1, which
        // onRequestPermissionsResult matches on; until it answers, Alipay submit is blocked.
        if (ContextCompat.checkSelfPermission(this,Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED){
            mPermission = false
            ActivityCompat.requestPermissions(this,arrayOf(Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE),1)
        }else{
            mPermission = true
        }
        mBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                this@ChargeActivity.finish()
            }

        })

        mChooseType.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showDialog()
            }
        })

        mSubmit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Checks run cheapest first: empty text, then the Alipay permission, then a zero
                // amount, so no request or progress starts unless all pass.
                if (mPayMoney.text.toString().isNullOrEmpty()) {
                    this@ChargeActivity.showError("", "请输入金额")
                    return
                }

                if ( mType == ALIPAY && !mPermission){
                    this@ChargeActivity.showError("","支付宝充值需要权限，权限不足")
                    return
                }

                // The converted amount is sent as a string; if it parses to 0, for example when
                // "0" is entered, submit stops with an error.
                val money = MoneyUtils.YuanToFen(mPayMoney.text.toString())
                val value = money.toString()
                if (value.toInt() == 0){
                    this@ChargeActivity.showError("","金额不能为0")
                    return
                }
                // From here, every failure branch hides progress itself; on success it stays
                // visible until onResp or the Alipay result callback hides it.
                this@ChargeActivity.showProgress()
                // The server responds to a charge with a payload whose data is a JSON order for
                // WeChat or an order string for Alipay, depending on the mType sent.
                execute<Payload<String>>(UberApi.getInstance().create(MyServiceService::class.java).charge(value,mType)) {
                    onNext {
                        if (it.isOk()) {
                            if (mType == WEIPAY) {
                                try {
                                    // Any parse or SDK exception during this step is caught below,
                                    // which hides progress and shows a failure message.
                                    val ret = Gson().fromJson<WXRet>(it.data, WXRet::class.java)
                                    val payReq = PayReq()
                                    payReq.appId = ret.appid
                                    payReq.partnerId = ret.partnerid
                                    payReq.prepayId = ret.prepayid
                                    payReq.timeStamp = ret.timestamp
                                    payReq.nonceStr = ret.noncestr
                                    payReq.packageValue = ret.packageValue
                                    payReq.sign = ret.sign
                                    // Control leaves the app here, and the outcome arrives later
                                    // through onResp or update.
                                    mWXApi.sendReq(payReq)
                                } catch (e: Exception) {
                                    this@ChargeActivity.hideProgress()
                                    this@ChargeActivity.showError("", "支付失败")
                                }
                            } else {
                                try {
                                    // A null data field becomes an empty order string rather than
                                    // throwing before the Alipay call.
                                    this@ChargeActivity.goToAliPay(it.data?: "")
                                } catch (e: Exception) {
                                    this@ChargeActivity.hideProgress()
                                    this@ChargeActivity.showError("", "支付失败" )
                                }

                            }
                        } else {
                            this@ChargeActivity.hideProgress()
                            this@ChargeActivity.showError("", it.msg)
                        }
                    }
                    onError {
                        this@ChargeActivity.hideProgress()
                        this@ChargeActivity.showError("", it.message)
                    }
                }

            }
        })
    }

    /**
     * Builds a bottom sheet for choosing the channel; choices are staged in a local variable and
     * applied only on confirm, so cancelling leaves mType unchanged.
     */
    private fun showDialog() {
        val view = layoutInflater.inflate(R.layout.dialog_pay_type, null)
        val dialog = Dialog(this, R.style.transparentFrameWindowStyle)
        dialog.setContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // Sets y to the display height and width to MATCH_PARENT so the dialog sits full-width
        // along the bottom edge and can be dismissed by touching outside it.
        val window = dialog.window!!
        window.run {
            this.setWindowAnimations(R.style.main_menu_animstyle)
            val wl = this.attributes
            wl.x = 0
            val display = this@ChargeActivity.windowManager.defaultDisplay
            wl.y = display.height
            wl.width = ViewGroup.LayoutParams.MATCH_PARENT
            wl.height = ViewGroup.LayoutParams.WRAP_CONTENT
            dialog.onWindowAttributesChanged(wl)
            dialog.setCanceledOnTouchOutside(true)
        }
        dialog.show()
        val zhifubao = (view.findViewById(R.id.zhifubao) as LinearLayout)
        val zhifubaoDot = (view.findViewById(R.id.zhifubao_dot) as View)
        val wexin = (view.findViewById(R.id.weixin) as LinearLayout)
        val weixinDot = (view.findViewById(R.id.weixin_dot) as View)
        val cancel = (view.findViewById(R.id.btn_cancel) as TextView)
        val ok = (view.findViewById(R.id.btn_ok) as TextView)
        // Selection inside the dialog; applied to mType only on confirm
        var tmpType = mType

        // Highlights the row matching the current mType when the dialog opens.
        if (tmpType == ALIPAY) {
            zhifubao.setBackgroundResource(R.drawable.select_bg)
            zhifubaoDot.visibility = View.VISIBLE
            wexin.setBackgroundResource(R.drawable.unselect_bg)
            weixinDot.visibility = View.INVISIBLE
        } else {
            zhifubao.setBackgroundResource(R.drawable.unselect_bg)
            zhifubaoDot.visibility = View.INVISIBLE
            wexin.setBackgroundResource(R.drawable.select_bg)
            weixinDot.visibility = View.VISIBLE
        }

        zhifubao.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                tmpType = ALIPAY
                zhifubao.setBackgroundResource(R.drawable.select_bg)
                zhifubaoDot.visibility = View.VISIBLE
                wexin.setBackgroundResource(R.drawable.unselect_bg)
                weixinDot.visibility = View.INVISIBLE
            }
        })

        wexin.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                tmpType = WEIPAY
                zhifubao.setBackgroundResource(R.drawable.unselect_bg)
                zhifubaoDot.visibility = View.INVISIBLE
                wexin.setBackgroundResource(R.drawable.select_bg)
                weixinDot.visibility = View.VISIBLE
            }
        })

        cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
            }
        })

        ok.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Commits the staged choice before refreshing the label and icon.
                mType = tmpType
                dialog.dismiss()
                updatePayType()
            }
        })

    }

    /**
     * Keeps the visible channel label and icon in step with mType; it is called only after the
     * dialog is confirmed.
     */
    private fun updatePayType() {
        if (mType == ALIPAY) {
            mPayType.text = "支付宝充值"
            mPayIcon.setImageResource(R.mipmap.zhifubao)
        } else {
            mPayType.text = "微信充值"
            mPayIcon.setImageResource(R.mipmap.weixin)
        }
    }


    /**
     * Forwards a BaseResp only when it comes from WXPayObservable and the current channel is
     * WEIPAY, so a WeChat result is ignored once the user has switched to Alipay.
     */
    override fun update(o: Observable, arg: Any) {
        if ( o is WXPayObservable){
            if (mType == WEIPAY){
                if (arg is BaseResp){
                    onResp(arg)
                }
            }
        }
    }

    override fun onReq(req: BaseReq) {

    }

    /**
     * Progress is hidden for any response, but only type 5 is acted on; error code 0 finishes the
     * activity after a success message, -2 shows the cancellation message, and anything else shows
     * a failure.
     */
    override fun onResp(resp: BaseResp) {
        this@ChargeActivity.hideProgress()
        resp.let {
            if (it.type == 5){
                if (it.errCode == 0){
                    this.showSuccess("","充值成功")
                    finish()
                }else if (it.errCode == -2){
                    this.showError("","用户取消")
                }else{
                    this.showError("","充值失败")
                }
            }
        }
    }

    /**
     * Only request code 1 is handled, and only the first result, READ_PHONE_STATE, decides the
     * flag.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when(requestCode){
            1 -> {

                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    mPermission = true

                }else{
                    mPermission = false

                }
            }
        }
    }

    /**
     * PayTask.payV2 blocks, so it runs on the io scheduler and its result map is observed on the
     * main thread.
     */
    @SuppressLint("AutoDispose", "CheckResult")
    fun goToAliPay(orderInfo: String) {
        io.reactivex.Observable.create<Map<String, String>> {
            //同步调用支付所以要在子线程中
            val alipay = PayTask(this@ChargeActivity)
            //调用支付接口，获取支付结果
            val result = alipay.payV2(orderInfo, true)
            it.onNext(result)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                this@ChargeActivity.hideProgress()
                // The result map's resultStatus decides the outcome: "9000" counts as success and
                // closes the screen, while any other value shows the map's memo text.
                val resultStatus = it["resultStatus"]
                val ret = it["memo"]
                if (TextUtils.equals(resultStatus, "9000")) {
                    //支付成功
                    this@ChargeActivity.showSuccess("", "充值成功")
                    finish()
                } else {
                    //支付失败
                    
                    this@ChargeActivity.showError("", ret)
                }
            }, {
                // Reached only if the Alipay call throws, and it shows a generic failure message.
                this@ChargeActivity.hideProgress()
                this@ChargeActivity.showError("","充值失败")
            })
    }
}
