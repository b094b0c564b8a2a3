/*
 * Receives WeChat payment results. onCreate creates the API handle and passes the launch intent to
 * handleIntent, which delivers the result to onResp here. onResp forwards the response to the pay
 * observable and closes the activity.
 */
package com.milavex.wxapi

import android.app.Activity
import android.os.Bundle
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.milavex.ProxyFactory

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    private lateinit var mApi: IWXAPI
    private var mAppId: String = "YOUR_WECHAT_APP_ID"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No checkSignature flag is passed here, unlike the share activity, so the SDK default
        // applies.
        mApi = WXAPIFactory.createWXAPI(this, mAppId)
        mApi.handleIntent(intent, this)
        mApi.registerApp(mAppId)
    }

    override fun onResp(resp: BaseResp) {
        ProxyFactory.WXPayObservable.notifyObservers(resp)
        finish()
    }

    override fun onReq(req: BaseReq) {

    }
}
