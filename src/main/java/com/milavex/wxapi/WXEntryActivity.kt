/*
 * Builds a web-page share request for the WeChat OpenSDK, sends it to a chat or to the timeline,
 * and shows the result that comes back. onCreate creates the API handle and passes the launch
 * intent to handleIntent, and onNewIntent does the same for later intents, so this activity both
 * holds the share handlers and receives the callbacks. The share methods finish right after
 * sending. onResp shows a toast for the error code, forwards the response to the share observable
 * and finishes.
 */
package com.milavex.wxapi

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.content.Intent
import android.view.View
import android.widget.Toast
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.uber.baselibrary.common.BaseActivity
import com.milavex.ProxyFactory
import com.milavex.R
import java.io.ByteArrayOutputStream

class WXEntryActivity : BaseActivity(), IWXAPIEventHandler {

    private val APP_ID: String = "YOUR_WECHAT_APP_ID"
    private lateinit var iwxapi: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wxentry)
        iwxapi = WXAPIFactory.createWXAPI(this, APP_ID, false)
        iwxapi.handleIntent(intent, this)
        iwxapi.registerApp(APP_ID)
    }

    /**
     * Takes a View so that a layout can bind it as an onClick handler.
     */
    fun shareWXSceneSession(view: View) {
        share(SHARE_TYPE.Type_WXSceneSession)
    }

    fun shareWXSceneTimeline(view: View) {
        share(SHARE_TYPE.Type_WXSceneTimeline)
    }

    private fun share(type: SHARE_TYPE) {
        val webpage = WXWebpageObject()
        webpage.webpageUrl = "https://www.campus-share.example/"
        val message = WXMediaMessage(webpage)
        message.title = "Hi,Tips"
        message.description = "这是一个校园应用"
        val bitmap = BitmapFactory.decodeResource(resources, R.mipmap.icon_comment)
        // Passing true makes bmpToByteArray recycle the decoded bitmap once it has been
        // compressed.
        message.thumbData = bmpToByteArray(bitmap, true)

        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("Req")
        req.message = message

        when (type) {
            SHARE_TYPE.Type_WXSceneSession -> req.scene = SendMessageToWX.Req.WXSceneSession
            SHARE_TYPE.Type_WXSceneTimeline -> req.scene = SendMessageToWX.Req.WXSceneTimeline
        }

        iwxapi.sendReq(req)
        finish()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls return this intent rather than the one that
        // launched the activity.
        setIntent(intent)
        iwxapi.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {

    }

    override fun onResp(resp: BaseResp?) {
        // A null resp gives a null errCode, which falls to the else branch, and the observers are
        // still notified with null.
        var s = when (resp?.errCode) {
            BaseResp.ErrCode.ERR_OK -> "分享成功"
            BaseResp.ErrCode.ERR_AUTH_DENIED -> "分享被拒绝"
            BaseResp.ErrCode.ERR_USER_CANCEL -> "取消分享"
            else -> "发送返回"
        }
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show()
        ProxyFactory.WXShareObservable.notifyObservers(resp)
        finish()
    }

    private fun buildTransaction(type: String?): String {
        // A null type gives only the millisecond count; otherwise the type is put in front, so
        // "Req" gives "Req" followed by the digits.
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }

    /**
     * bmp转换为二进制数组
     */
    fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
        val output = ByteArrayOutputStream()

        // PNG is lossless, so the quality argument of 100 does not change the output.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
        // Recycling happens only after compress has written the pixels, so the caller must not use
        // the bitmap afterwards when needRecycle is true.
        if (needRecycle) {
            bmp.recycle()
        }
        val result = output.toByteArray()
        try {
            output.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    enum class SHARE_TYPE {
        Type_WXSceneSession,
        Type_WXSceneTimeline
    }
}
