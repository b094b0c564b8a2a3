/*
 * Shows a bottom-sheet dialog that shares an UberShareBean's title, summary and link to WeChat
 * chats, WeChat Moments or QQ. The share entry point wires each dialog button to a private sender,
 * and every button dismisses the dialog. Both SDK clients live in the companion object. The WeChat
 * client is built and registered when the companion initializes, while the QQ client is built only
 * on its first use. The WeChat buttons fire the callback right after sending, while QQ fires it
 * only when the SDK reports completion.
 */
package com.milavex.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.tencent.connect.share.QQShare
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.milavex.AppContext
import com.milavex.R
import com.milavex.http.UberApi
import com.milavex.http.service.DynamicService

class ShareUtils {
    companion object {
        private const val WX_APP_ID = "YOUR_WX_APP_ID"
        private const val QQ_APP_ID = "YOUR_QQ_APP_ID"
        /**
         * Built from the application context rather than a caller's context, so one instance is
         * reused across every share.
         */
        private val mWxApi: IWXAPI by lazy {
            WXAPIFactory.createWXAPI(AppContext as Context, WX_APP_ID, false)
        }

        private val mTencent by lazy {
            Tencent.createInstance(QQ_APP_ID, AppContext as Context)
        }

        /**
         * Runs on first access to the companion, forcing mWxApi to be created and registered
         * before any sendReq call.
         */
        init {
            mWxApi.registerApp(WX_APP_ID)
        }

        /**
         * The share_app button never calls shareCallBack; only the QQ and WeChat buttons can
         * trigger it.
         */
        fun share(context: Context, shareBean: UberShareBean, shareCallBack: () -> Unit) {

            val dialog = Dialog(context, R.style.AppTheme_Dialog)
            dialog.setContentView(R.layout.layout_share_dialog)

            // The window attributes are edited and written back so the sheet spans the full width,
            // sits at the bottom and wraps its content height.
            val attributes = dialog.window!!.attributes
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            attributes.gravity = Gravity.BOTTOM
            dialog.window!!.attributes = attributes
            dialog.show()

            val shareApp = dialog.findViewById<TextView>(R.id.share_app)
            shareApp.setOnClickListener {
                dialog.dismiss()
                shareBean.dataType
                UberApi.getInstance().create(DynamicService::class.java)
            }
            val shareQq = dialog.findViewById<TextView>(R.id.share_qq)
            shareQq.setOnClickListener {
                shareQQ(context, shareBean, shareCallBack)
                dialog.dismiss()
            }

            val shareWechat = dialog.findViewById<TextView>(R.id.share_wexin)
            // The callback runs as soon as the request is handed to WeChat, whether or not the
            // user finishes sharing.
            shareWechat.setOnClickListener {
                shareWechat(context, shareBean, 1)
                shareCallBack()
                dialog.dismiss()
            }

            val shareFriend = dialog.findViewById<TextView>(R.id.share_friend)
            shareFriend.setOnClickListener {
                shareWechat(context, shareBean, 2)
                shareCallBack()
                dialog.dismiss()
            }
        }

        // type 1: 微信好友, type 2: 朋友圈
        private fun shareWechat(context: Context, shareBean: UberShareBean, type: Int) {
            val webpage = WXWebpageObject()
            // shareUrl is nullable, so the web page object can carry a null URL.
            webpage.webpageUrl = shareBean.shareUrl
            val msg = WXMediaMessage(webpage)
            msg.title = shareBean.shareTitle
            msg.description = shareBean.shareContent

            val req = SendMessageToWX.Req()
            // The current time in milliseconds, as text, serves as the request identifier.
            req.transaction = System.currentTimeMillis().toString()
            // Any type other than 1 or 2 leaves the scene at the request's default value.
            when (type) {
                1 -> req.scene = SendMessageToWX.Req.WXSceneSession
                2 -> req.scene = SendMessageToWX.Req.WXSceneTimeline
            }
            req.message = msg
            mWxApi.sendReq(req)
        }


        /**
         * Only an Activity context is used; for any other context nothing is shared and the
         * callback never runs.
         */
        private fun shareQQ(context: Context, shareBean: UberShareBean, shareCallBack: () -> Unit) {
            if (context is Activity) {
                // Only onComplete reports success; cancel and error are ignored silently.
                val iUiListener = object : IUiListener {
                    override fun onComplete(p0: Any?) {
                        shareCallBack()
                    }

                    override fun onCancel() {
                    }

                    override fun onError(p0: UiError?) {
                    }
                }

                val bundle = Bundle()
                bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT)
                bundle.putString(QQShare.SHARE_TO_QQ_TITLE, shareBean.shareTitle)
                bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareBean.shareContent)
                bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareBean.shareUrl)
                // The app name comes from a string resource, which is why the context must supply
                // resources here.
                bundle.putString(QQShare.SHARE_TO_QQ_APP_NAME, context.getResources().getString(R.string.uber_app_name))
                mTencent.shareToQQ(context, bundle, iUiListener)
            }

        }
    }
}
