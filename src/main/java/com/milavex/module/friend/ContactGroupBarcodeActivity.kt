/*
 * Shows a contact group's QR code and lets the user copy its link or share it to QQ or WeChat.
 * onCreate parses the group from a JSON intent extra. initView then picks the link, renders it as
 * a QR bitmap and writes that bitmap as a PNG into the external cache directory. onClick sends
 * each button to one path: the clipboard gets the link text, WeChat gets a webpage message with
 * the bitmap as its thumbnail, and QQ gets the cached PNG by file path. QQ sharing works only once
 * mTencent exists, which needs READ_PHONE_STATE, and every SDK result ends as a toast.
 */
package com.milavex.module.friend

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.text.ClipboardManager
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.tencent.connect.share.QQShare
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
import com.milavex.module.friend.entity.GroupSettingItem
import com.milavex.utils.ZXingUtils

import de.hdodenhof.circleimageview.CircleImageView

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

/**
 * The activity is itself the WeChat event handler and the QQ UI listener, so it passes `this` to
 * both SDKs and their results arrive in onResp, onComplete, onCancel and onError.
 */
class ContactGroupBarcodeActivity : BaseActivity(), View.OnClickListener, IWXAPIEventHandler, IUiListener, ActivityCompat.OnRequestPermissionsResultCallback {

    companion object {
        /**
         * Request code matched in onRequestPermissionsResult to tell this permission prompt apart
         * from others.
         */
        const val REQUEST_READ_PHONE_STATE = 1
        /**
         * Intent extra key whose value is a GroupSettingItem serialized as JSON.
         */
        const val INFO = "info"
    }

    private lateinit var mBack: ImageView
    private lateinit var mIcon: CircleImageView
    private lateinit var mTitle: TextView
    private lateinit var mOwner: TextView
    private lateinit var mQrCode: ImageView
    private lateinit var mUber: TextView
    private lateinit var mQQFriend: TextView
    private lateinit var mWXFriend: TextView
    private lateinit var mWXQuan: TextView

    private val WX_APP_ID = "YOUR_WX_APP_ID"
    private val QQ_APP_ID = "YOUR_QQ_APP_ID"

    /**
     * Stays null until READ_PHONE_STATE is granted, so the QQ paths that use a safe call or a null
     * check do nothing before then.
     */
    private var mTencent: Tencent? = null
    /**
     * Null when the extra is not valid JSON; most reads go through safe calls with empty or zero
     * defaults.
     */
    private var mSetting: GroupSettingItem? = null
    private var mWxApi: IWXAPI? = null
    /**
     * The link the QR code encodes; it is also the clipboard text and the WeChat webpage URL.
     */
    private var mDefaultUrl = ""
    private var params: Bundle? = null

    /**
     * Assigned in initView, which must run before saveToLocal and share read it.
     */
    private lateinit var mQrCodeImg: Bitmap

    /**
     * Chooses the WeChat scene in share: a chat session or the timeline.
     */
    enum class SHARE_TYPE {
        Type_WXSceneSession, Type_WXSceneTimeline
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_group_barcode)
        SetStatusBarColor(R.color.white)

        mSetting = try {
            val gson = Gson()
            gson.fromJson(intent.getStringExtra(INFO), GroupSettingItem::class.java)
        } catch (error: JsonSyntaxException) {
            null
        }
        Log.i("TAGS", Gson().toJson(mSetting))

        // Runs after mSetting is parsed, because the views and the QR link are filled from it.
        initView()
        /*wx app_id*/
        mWxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, false)
        // Registers this activity as the handler, so WeChat replies arrive in onReq and onResp.
        mWxApi?.handleIntent(intent, this)
        mWxApi?.registerApp(WX_APP_ID)

        /*qq android Manifest 设置权限*/
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            // The QQ instance is then created later in onRequestPermissionsResult if the user
            // grants the permission.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_PHONE_STATE), REQUEST_READ_PHONE_STATE)
        } else {
            mTencent = Tencent.createInstance(QQ_APP_ID, this)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked because only one permission was requested; a denial
        // leaves mTencent null.
        if (requestCode == REQUEST_READ_PHONE_STATE && grantResults.isNotEmpty()
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mTencent = Tencent.createInstance(QQ_APP_ID, this)
        }
    }

    private fun initView() {
        mBack = findViewById(R.id.contact_back)
        mBack.setOnClickListener(this)

        mIcon = findViewById(R.id.contact_group_icon)
        mTitle = findViewById(R.id.code_title)
        mTitle.text = getString(R.string.contact_group_setting)
        // Shows the default avatar when pic is null or the image fails to load.
        Glide.with(this).load(mSetting?.pic).error(R.mipmap.icon_default_avatar).into(mIcon)

        mOwner = findViewById(R.id.group_owner)
        // Label is user_name, then 的, then name, with missing fields becoming empty; share reuses
        // it as the WeChat title and description.
        mOwner.text = "${mSetting?.user_name ?: ""}的" + "${(mSetting?.name ?: "")}"

        mQrCode = findViewById(R.id.contact_group_qrcode)
        // An empty or null qr_code falls back to a team share URL built from the group id.
        val img = if (mSetting?.qr_code.isNullOrEmpty()) "http://app.example/h/team/teamShare?team_id=${mSetting?.id ?: 0}" else mSetting?.qr_code ?: ""

        mDefaultUrl = img
        // The QR bitmap is 270 by 270 pixels.
        mQrCodeImg = ZXingUtils.createQRImage(img, 270, 270)

        mQrCode.setImageBitmap(mQrCodeImg)
        // The PNG written here is the file shareToQQ later points QQ at.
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

    private fun saveToLocal() {
        // The file is named after the group id, or 0 without a group; for example, id 12 gives
        // 12.png in the external cache dir.
        val localImg = "${this.externalCacheDir}/${mSetting?.id ?: 0}.png"
        val fileOutPutStream = FileOutputStream(File(localImg))
        // PNG is lossless, so the quality value 100 has no effect on the output.
        fileOutPutStream.use { mQrCodeImg.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.contact_back -> finish()
            R.id.share_uber -> {
                // Uses the legacy text-only ClipboardManager, whose text property sets plain
                // clipboard text.
                val cmb: ClipboardManager = this.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                cmb.text = mDefaultUrl
                Toast.makeText(this, "已复制", Toast.LENGTH_SHORT).show()
            }
            R.id.share_qq_friend -> {
                shareToQQ()
            }
            // Both WeChat buttons go through the same builder and differ only in scene.
            R.id.share_wx_friend -> share(SHARE_TYPE.Type_WXSceneSession)
            R.id.share_wx_quan -> share(SHARE_TYPE.Type_WXSceneTimeline)
        }
    }

    private fun share(type: SHARE_TYPE) {
        val webPage = WXWebpageObject()
        webPage.webpageUrl = mDefaultUrl
        val mediaMessage = WXMediaMessage(webPage)
        mediaMessage.title = mOwner.text.toString()
        mediaMessage.description = "这是${mOwner.text}的二维码"

        // The whole QR bitmap is PNG-encoded as the message thumbnail.
        val thumd = bmpToByteArray(mQrCodeImg)
        mediaMessage.thumbData = thumd

        val req = SendMessageToWX.Req()
        // The transaction id is "Req" followed by the current time in milliseconds.
        req.transaction = buildTransaction("Req")
        req.message = mediaMessage
        when (type) {
            SHARE_TYPE.Type_WXSceneSession -> {
                req.scene = SendMessageToWX.Req.WXSceneSession
            }
            SHARE_TYPE.Type_WXSceneTimeline -> {
                req.scene = SendMessageToWX.Req.WXSceneTimeline
            }
        }

        // Does nothing if mWxApi is null; the outcome returns through onResp.
        mWxApi?.sendReq(req)
    }

    private fun bmpToByteArray(bmp: Bitmap): ByteArray {
        val baos = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos)
        val b: ByteArray = baos.toByteArray()
        try {
            baos.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return b
    }

    private fun buildTransaction(type: String?): String {
        // A null type yields just the millisecond timestamp as a string.
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }

    override fun onReq(p0: BaseReq?) {

    }

    override fun onResp(resp: BaseResp?) {
        // A null response has no errCode and falls to the generic message.
        val result = when (resp?.errCode) {
            BaseResp.ErrCode.ERR_OK -> "分享成功"
            BaseResp.ErrCode.ERR_USER_CANCEL -> "取消分享"
            BaseResp.ErrCode.ERR_AUTH_DENIED -> "分享被拒绝"
            else -> "发送返回"
        }
        Toast.makeText(this, result, Toast.LENGTH_SHORT).show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (mTencent != null) {
            // Hands the QQ result back to the SDK with this listener, which triggers onComplete,
            // onCancel or onError.
            Tencent.onActivityResultData(requestCode, resultCode, data, this)
        }
    }

    private fun shareToQQ() {
        params = Bundle()
        params!!.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE)
        // Must match the path saveToLocal wrote, otherwise QQ would receive a missing file.
        val localImg = "${this.externalCacheDir}/${mSetting?.id ?: 0}.png"
        params!!.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, localImg)
        // Safe call: without permission, and so without mTencent, nothing is shared and no toast
        // appears.
        mTencent?.shareToQQ(this, params, this)
    }

    override fun onComplete(p0: Any?) {
        Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show()
    }

    override fun onCancel() {
        Toast.makeText(this, "取消分享", Toast.LENGTH_SHORT).show()
    }

    override fun onError(p0: UiError?) {
        // Appends the SDK's error message, or nothing when the error is null.
        Toast.makeText(this, "分享失败:${p0?.errorMessage ?: ""}", Toast.LENGTH_SHORT).show()
    }
}
