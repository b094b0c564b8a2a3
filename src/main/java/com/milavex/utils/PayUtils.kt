/*
 * Starts WeChat or Alipay payments from a server-provided string. WeChat requests go through
 * UberApp.wxapi. Alipay runs PayTask on a background thread and posts the result map to a Handler,
 * which shows a toast and notifies PayListenerUtils. getInstance must be called with an Activity
 * before pay, since it stores the Activity reference that Alipay needs.
 */
package com.milavex.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.widget.Toast
import com.alipay.sdk.app.PayTask
import com.google.gson.Gson
import com.tencent.mm.opensdk.modelpay.PayReq
import com.milavex.UberApp
import com.milavex.bean.PayResult
import com.milavex.module.myself.entity.WXRet
import java.lang.ref.WeakReference

@SuppressLint("StaticFieldLeak")
class PayUtils {


    companion object {

        private val TAG = PayUtils::class.java.simpleName

        private var instance: PayUtils? = null
        private lateinit var mContext: Context
        /**
         * Held weakly, so the singleton does not keep the last Activity alive; if the Activity has
         * been collected, Alipay is skipped silently.
         */
        private var mActivityRef: WeakReference<Activity>? = null

        var PAY_TYPE_WX = 1
            private set
        var PAY_TYPE_ALI = 2
            private set

        internal var SDK_PAY_FLAG = 1001
            private set

        /**
         * Each call replaces the stored context and Activity; the cast throws ClassCastException
         * for a context that is not an Activity.
         */
        fun getInstance(context: Context): PayUtils {
            if (instance == null) {
                instance = PayUtils()
            }
            mContext = context.applicationContext
            mActivityRef = WeakReference(context as Activity)
            return instance!!
        }
    }


    /**
     * Handler() binds to the looper of the thread that creates the instance, so results are
     * handled on that thread; first creation on the main thread puts them on the UI thread.
     */
    private val mHandler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                PayUtils.SDK_PAY_FLAG -> {
                    // payV2 returns a Map; resultStatus 6001 is treated as cancel, and anything
                    // other than 9000 or 6001 as an error.
                    @Suppress("UNCHECKED_CAST") val result = PayResult(msg.obj as Map<String, String>)
                    val resultInfo = result.result
                    val resultStatus = result.resultStatus
                    // 判断resultStatus 为9000则代表支付成功
                    when {
                        TextUtils.equals(resultStatus, "9000") -> {
                            showMessage("支付成功")
                            PayListenerUtils.getInstance().addSuccess()
                        }
                        TextUtils.equals(resultStatus, "6001") -> {
                            showMessage("取消")
                            PayListenerUtils.getInstance().addCancel()
                        }
                        else -> {
                            showMessage("支付失败")
                            PayListenerUtils.getInstance().addError()
                        }
                    }
                }
            }
        }
    }

    /**
     * Unknown payType values do nothing.
     */
    fun pay(payType: Int, result: String) {
        when (payType) {
            PAY_TYPE_WX -> {
                toWXPay(result)
            }

            PAY_TYPE_ALI -> {
                toAliPay(result)
            }
        }

    }

    private fun toWXPay(result: String) {
        val gson = Gson()
        // Expects JSON whose fields map onto WXRet; a malformed string makes Gson throw here.
        val wxRet = gson.fromJson(result, WXRet::class.java)
        val req = PayReq()
        req.appId = wxRet.appid
        req.partnerId = wxRet.partnerid
        req.prepayId = wxRet.prepayid
        req.timeStamp = wxRet.timestamp
        req.nonceStr = wxRet.noncestr
        req.packageValue = wxRet.packageValue
        req.sign = wxRet.sign
        // Only the Alipay path reports back through mHandler in this class.
        UberApp.wxapi.sendReq(req)

    }

    private fun toAliPay(orderInfo: String) {
        val activity = mActivityRef?.get() ?: return
        // payV2 blocks until the payment flow ends, so it runs on its own thread.
        val payRunnable = Runnable {
            val alipay = PayTask(activity)
            val result = alipay.payV2(orderInfo, true)
            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            mHandler.sendMessage(msg)
        }

        Thread(payRunnable).start()
    }

    /**
     * Uses the application context captured in getInstance, so it does not depend on the Activity
     * reference.
     */
    private fun showMessage(str: String) {
        Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show()
    }

}
