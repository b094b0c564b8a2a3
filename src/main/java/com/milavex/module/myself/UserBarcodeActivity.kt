/*
 * Shows the signed-in user's invite screen: avatar, an invite line built from the user's name, and
 * a 270×270 QR code encoding an invite URL that carries the user's id. initView builds the URL and
 * bitmap once and writes the bitmap as a PNG into the external cache. Every share action reuses
 * these: copying the URL to the clipboard, sending a web-page card with the QR bitmap as thumbnail
 * through the WeChat API, or sending the cached PNG through the QQ SDK. The QQ client is created
 * only once READ_PHONE_STATE is granted, at start or in the permission callback. Results from both
 * SDKs come back through this class's listener methods and are shown as toasts.
 */
package com.milavex.module.myself

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.text.ClipboardManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.uber.baselibrary.common.BaseActivity
import com.uber.baselibrary.util.SetStatusBarColor
import com.milavex.R
import com.milavex.bean.myself.User
import com.milavex.http.UserUtils
import com.milavex.utils.ZXingUtils
import de.hdodenhof.circleimageview.CircleImageView
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

/**
 * Serves as its own click listener, WeChat event handler and QQ UI listener, so every button and
 * SDK callback lands on this one instance.
 */
class UserBarcodeActivity
    : BaseActivity(), View.OnClickListener, IWXAPIEventHandler,
        IUiListener, ActivityCompat.OnRequestPermissionsResultCallback {

    private val WX_APP_ID = "YOUR_WX_APP_ID"

    private val QQ_APP_ID = "YOUR_QQ_APP_ID"

    private lateinit var mQrCode: ImageView

    private lateinit var mBack: ImageView

    private lateinit var user: User

    // Set once in initView; both the WeChat thumbnail and the cached PNG for QQ come from this
    // bitmap, so it must exist before any share runs.
    private lateinit var mQrCodeImg: Bitmap

    private lateinit var mUber: TextView

    private lateinit var mQQFriend: TextView

    private lateinit var mWXFriend: TextView

    private lateinit var mWXQuan: TextView

    private lateinit var mIcon: CircleImageView

    // Null until onCreate creates it; share calls it through ?. so a missing instance silently
    // drops the request.
    private var mWxApi: IWXAPI? = null

    // Stays null when READ_PHONE_STATE is refused, which makes shareToQQ and the result forwarding
    // in onActivityResult do nothing.
    private var mTencent: Tencent? = null

    private var params: Bundle? = null

    private lateinit var mOwner: TextView

    private lateinit var mTitle: TextView

    // Picks the WeChat target, a single chat session or the timeline; share maps each value to the
    // matching SDK scene constant.
    enum class SHARE_TYPE {
        Type_WXSceneSession,
        Type_WXSceneTimeline
    }

    // Empty until initView fills it; the QR code, the clipboard copy and the WeChat card all use
    // this one string.
    private var mDefaultUrl = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_group_barcode)
        SetStatusBarColor(this, R.color.white)

        // Throws if no user is stored, so this screen must only open after login; initView reads
        // user immediately after.
        user = UserUtils.getUser()!!
        initView()
        mWxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, false)
        // Passing this as handler routes any WeChat response carried by the launch intent to onReq
        // or onResp.
        mWxApi?.handleIntent(intent, this)
        mWxApi?.registerApp(WX_APP_ID)
        val permission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // Requesting here defers creation of the QQ client to onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_PHONE_STATE), REQUEST_READ_PHONE_STATE)
        } else {
            mTencent = Tencent.createInstance(QQ_APP_ID, this)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            REQUEST_READ_PHONE_STATE -> {
                // An empty result array means the request was cancelled; like a denial, it leaves
                // mTencent null.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mTencent = Tencent.createInstance(QQ_APP_ID, this)
                }
            }
        }
    }

    private fun initView() {
        mBack = findViewById(R.id.contact_back)
        mBack.setOnClickListener(this)
        mIcon = findViewById(R.id.contact_group_icon)
        Glide.with(this).load(user.pic).error(R.mipmap.icon_default_avatar).into(mIcon)

        mOwner = findViewById(R.id.group_owner)
        // A null name leaves only the suffix; this text later becomes the WeChat card title.
        mOwner.text = "${user.name ?: ""}邀请您"
        mQrCode = findViewById(R.id.contact_group_qrcode)
        mDefaultUrl = "http://invite.example/h/invite/invite?user_id=${user.id}"
        mTitle = findViewById(R.id.code_title)
        mTitle.text = getString(R.string.my_qrcode_string)
        // Must run before saveToLocal, which compresses this bitmap.
        mQrCodeImg = ZXingUtils.createQRImage(mDefaultUrl, 270, 270)
        mQrCode.setImageBitmap(mQrCodeImg)
        saveToLocal()

        mUber = findViewById(R.id.share_uber)
        mUber.setOnClickListener(this)
        mQQFriend = findViewById(R.id.share_qq_friend)
        mQQFriend.setOnClickListener(this)
        mWXFriend = findViewById(R.id.share_wx_friend)
        mWXFriend.setOnClickListener(this)

        mWXQuan = findViewById(R.id.share_wx_quan)
        mWXQuan.setOnClickListener(this)

    }

    // The QR code image is written to the cache so QQ sharing can send it as a local image
    private fun saveToLocal() {
        // Path is the external cache dir plus the user id, so user 42 gives .../42.png; shareToQQ
        // rebuilds the same path and the two must stay in step.
        var file = File("${externalCacheDir}/${user.id}.png")
        FileOutputStream(file).use { fos ->
            // Writes synchronously; a file left from an earlier visit with the same name is
            // overwritten.
            mQrCodeImg.compress(Bitmap.CompressFormat.PNG, 100, fos)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.contact_back -> finish()
            R.id.share_uber -> {
                // The text setter of android.text.ClipboardManager replaces the whole clipboard
                // with the invite URL.
                val cmb = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                cmb.text = mDefaultUrl
                Toast.makeText(this, "已复制", Toast.LENGTH_SHORT).show()
            }
            R.id.share_qq_friend -> shareToQQ()
            R.id.share_wx_friend -> share(SHARE_TYPE.Type_WXSceneSession)
            R.id.share_wx_quan -> share(SHARE_TYPE.Type_WXSceneTimeline)
        }
    }


    private fun share(type: SHARE_TYPE) {

        var webPage = WXWebpageObject()
        webPage.webpageUrl = mDefaultUrl

        var msg = WXMediaMessage(webPage)
        // The card title reuses the invite line shown on screen.
        msg.title = mOwner.text.toString()
        msg.description = "加入实名、开放、高效的能人商务社交"

        var bmp = mQrCodeImg

        // Thumbnail bytes come from the same QR bitmap, re-encoded as PNG in memory.
        msg.thumbData = bmpToByteArray(bmp)

        var req = SendMessageToWX.Req()
        // "Req" followed by the current millis, for example Req1700000000000, gives each request
        // its own transaction id.
        req.transaction = buildTransaction("Req")
        req.message = msg
        when (type) {
            SHARE_TYPE.Type_WXSceneSession -> req.scene = SendMessageToWX.Req.WXSceneSession
            SHARE_TYPE.Type_WXSceneTimeline -> req.scene = SendMessageToWX.Req.WXSceneTimeline
        }

        mWxApi?.sendReq(req)
    }

    // Compresses into an in-memory buffer and copies the bytes out before closing; a close failure
    // is only logged, since the result is already taken.
    private fun bmpToByteArray(bmp: Bitmap): ByteArray {
        val output = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
        val result = output.toByteArray()
        try {
            output.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    private fun buildTransaction(type: String?): String {
        // A null prefix yields the bare millisecond count.
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }

    override fun onReq(p0: BaseReq?) {

    }

    override fun onResp(p0: BaseResp?) {

        // A null response or an unlisted code falls through to the else message.
        val result = when (p0?.errCode) {
            BaseResp.ErrCode.ERR_OK -> "分享成功"
            BaseResp.ErrCode.ERR_USER_CANCEL -> "取消分享"
            BaseResp.ErrCode.ERR_AUTH_DENIED -> "分享被拒绝"
            else -> "发送返回"
        }

        Toast.makeText(this, result, Toast.LENGTH_SHORT).show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards only when the QQ client exists; the SDK then reports to onComplete, onError or
        // onCancel on this instance.
        if (mTencent != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, this)
        }
    }

    private fun shareToQQ() {
        params = Bundle()
        params?.putInt(com.tencent.connect.share.QQShare.SHARE_TO_QQ_KEY_TYPE, com.tencent.connect.share.QQShare.SHARE_TO_QQ_TYPE_IMAGE)
        // Points at the file saveToLocal wrote during initView; an image share needs that file to
        // be present.
        params?.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, "${externalCacheDir}/${user.id}.png")
        // Does nothing when mTencent is null, which happens when the phone-state permission was
        // never granted.
        mTencent?.shareToQQ(this, params, this)

    }

    override fun onComplete(p0: Any?) {
        Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show()
    }

    override fun onError(p0: UiError?) {
        var result = "分享失败:"
        Toast.makeText(this, result + (p0?.errorMessage ?: ""), Toast.LENGTH_SHORT).show()
    }

    override fun onCancel() {
        Toast.makeText(this, "取消分享", Toast.LENGTH_SHORT).show()
    }

    companion object {
        const val INFO = "info"
        /**
         * Matched in onRequestPermissionsResult to recognise the answer to the request made in
         * onCreate.
         */
        const val REQUEST_READ_PHONE_STATE = 1
    }
}
