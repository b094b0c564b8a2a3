/*
 * Lets the user create or edit a shop binding (name, link, logo, platform and an ID) and return
 * the saved shop to the caller. In onCreate the views are bound and listeners attached. If the
 * intent asks for edit mode, the passed ShopItem fills the form. The logo is uploaded as soon as
 * it is picked, and only the resulting address is kept in mLogoPath. On submit, bindShop checks
 * that address and the text fields, sends them in one request and, on success, hands the returned
 * ShopItem back through setResult.
 */
package com.milavex.module.myself

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bumptech.glide.Glide
import com.lxj.androidktx.core.gone
import com.lxj.androidktx.core.visible
import com.qingmei2.rximagepicker.core.RxImagePicker
import com.qingmei2.rximagepicker_extension.MimeType
import com.qingmei2.rximagepicker_extension_wechat.WechatConfigrationBuilder
import com.uber.baselibrary.common.BaseActivity
import com.uber.baselibrary.common.ImagePicker
import com.uber.baselibrary.common.UberGlideEngine
import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.util.FileUtils
import com.uber.baselibrary.util.SetStatusBarColor
import com.uber.baselibrary.util.closeInput
import com.milavex.R
import com.milavex.http.UberApi
import com.milavex.http.service.MyServiceService
import com.milavex.module.myself.entity.ShopItem
import com.milavex.oss.OSSManager

class BindShopActivity : BaseActivity() {
    private lateinit var mBack: ImageView
    private lateinit var mSubmit: TextView
    /**
     * Read from the MODE_TYPE extra. Creating a shop sends no id, while editing sends the id of
     * mItem.
     */
    private var mMode = MODE_CREATE
    private var mItem: ShopItem? = null
    private lateinit var mPlatformLL: RelativeLayout

    private lateinit var mLogoView: RelativeLayout
    internal lateinit var mLogoImg: ImageView
    /**
     * Remote address of the logo, not a local file. It is filled from the edited item or by the
     * upload callback, so it stays null until an upload finishes.
     */
    internal var mLogoPath: String? = null
    internal lateinit var mLogoHint: TextView
    internal lateinit var mName: EditText
    internal lateinit var mUrl: EditText
    internal lateinit var mPlatformName: TextView
    /**
     * Platform code from 1 to 5, matching the constants in the companion object. It decides the
     * link check and which request field receives mIdContent.
     */
    internal var mPlatform = TAOBAO
    internal lateinit var mIdContent: EditText
    internal lateinit var mMinId: RelativeLayout
    internal lateinit var mAppLink: RelativeLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_shop)
        SetStatusBarColor(this, R.color.white)
        mBack = findViewById(R.id.contact_back)
        mMinId = findViewById(R.id.minAppId)
        mAppLink = findViewById(R.id.appLink)
        mBack.setOnClickListener { finish() }
        // initView must run before the listener below and before loadData, because both touch
        // lateinit views it assigns.
        initView()
        mLogoView.setOnClickListener {
            takePicture(0)
        }
        mMode = intent.getIntExtra(MODE_TYPE, MODE_CREATE)
        if (mMode == MODE_EDIT) {
            // If the extra is missing or is not a ShopItem, the safe cast leaves mItem null and
            // loadData falls back to empty text and TAOBAO.
            mItem = intent.getSerializableExtra(SHOP_DATA) as? ShopItem
            mLogoPath = mItem?.logo
            loadData()
        }

        mPlatformLL.setOnClickListener {
            closeInput(this, mName)
            closeInput(this, mUrl)
            closeInput(this, mIdContent)
            val platformList =
                listOf("淘宝", "京东", "天猫", "小程序", "其他")
            //条件选择器
            val pvOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, _, _, _ ->
                //返回的分别是三个级别的选中位置
                mPlatformName.text = platformList[options1]
                // The picker index starts at 0, but the codes start at 1. For example, picking
                // index 3 ("小程序") gives 4, which is WXPROGRAM.
                mPlatform = options1 + 1
                // Mini-programs hide both the ID row and the link row. OTHER hides only the ID
                // row. The three store platforms show both rows.
                when (mPlatform) {
                    WXPROGRAM -> {
                        mMinId.gone()
                        mAppLink.gone()
                    }
                    OTHER -> {
                        mMinId.gone()
                        mAppLink.visible()
                    }
                    else -> {
                        mMinId.visible()
                        mAppLink.visible()
                    }
                }
            }).build<String>()

            pvOptions.setPicker(platformList)
            pvOptions.show()
        }

        mSubmit.setOnClickListener {
            bindShop()
        }
    }

    @SuppressLint("AutoDispose", "CheckResult")
    private fun takePicture(type: Int) {
        // Gallery setup with a single selectable image. Any type other than 0 opens the camera
        // instead.
        val config = WechatConfigrationBuilder(MimeType.ofImage(), false)
            .imageEngine(UberGlideEngine())
            .maxSelectable(1).countable(true)
            .spanCount(4).build()

        val imagePicker = RxImagePicker.create(ImagePicker::class.java)

        (if (type == 0) imagePicker.openGallery(this, config) else imagePicker.openCamera(this))
            .subscribe({ result ->
                val filePath = FileUtils.getFilePath(this@BindShopActivity, result.uri)
                val localPath = filePath ?: ""
                // The current time in milliseconds is used as the upload key. A null file path is
                // passed on as an empty string.
                OSSManager.getOssService().asyncPutImage(
                    System.currentTimeMillis().toString(),
                    localPath
                ) { data ->
                    mLogoPath = data
                    // The callback changes views, so this work is posted to the main thread, the
                    // only thread allowed to touch views.
                    runOnUiThread {
                        mLogoHint.visibility = View.INVISIBLE
                        mLogoImg.visibility = View.VISIBLE
                        Glide.with(this@BindShopActivity).load(mLogoPath).into(mLogoImg)
                    }
                }
            }, { })
    }

    private fun bindShop() {
        // Only edit mode sends an id. If the edited item has no id, 0 is sent instead.
        val id = if (mMode == MODE_EDIT) mItem?.id ?: 0 else null
        if (mName.text.toString().isEmpty()) {
            showError("", "请输入商铺名称")
            return
        }
        // A link is required for every platform except the mini-program.
        if (mPlatform != WXPROGRAM && mUrl.text.toString().isEmpty()) {
            showError("", "请输入商铺/小程序链接")
            return
        }
        // Rejects a submit made before any logo upload has returned an address.
        if (mLogoPath == null || mLogoPath?.isEmpty() == true) {
            showError("", "请上传商铺LOGO")
            return
        }
        // The same input field feeds different request fields: for a mini-program its text goes to
        // appId, and for any other platform it goes to shopId.
        val shopId = if (mPlatform == WXPROGRAM) null else mIdContent.text.toString()
        val appId = if (mPlatform == WXPROGRAM) mIdContent.text.toString() else null

        showProgress()
        val mService = UberApi.getInstance().create(MyServiceService::class.java)
        mService.addOrModifyShop(
            mName.text.toString(), mUrl.text.toString(),
            mLogoPath ?: "", id, mPlatform, shopId, appId
        ).execute {
            // hideProgress is called in both the result branch and the error branch, so the
            // progress indicator never stays on screen.
            onNext {
                hideProgress()
                if (it.isOk()) {
                    showSuccess("", "绑定成功")
                    // The screen closes and returns the shop only when the response carries data.
                    // An OK response without data shows success but leaves the screen open.
                    it.data?.let { item ->
                        val intent = Intent()
                        intent.putExtra(SHOP_DATA, item)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                } else {
                    showError("", "绑定失败")
                }
            }
            onError {
                hideProgress()
                showError("", "绑定失败")
            }
        }
    }

    /**
     * Binds the form views and resets the platform to TAOBAO. In edit mode, loadData overrides
     * that platform afterwards.
     */
    private fun initView() {
        mName = findViewById(R.id.shop_name)
        mUrl = findViewById(R.id.shop_url)

        mLogoView = findViewById(R.id.ll_logo)
        mLogoHint = findViewById(R.id.qrcode_hint)
        mLogoImg = findViewById(R.id.qrcode_img)
        mSubmit = findViewById(R.id.submit)
        mPlatformName = findViewById(R.id.platform_name)
        mPlatformLL = findViewById(R.id.ll_platform)
        mIdContent = findViewById(R.id.id_content)
        mPlatform = TAOBAO
        mPlatformName.text = "淘宝"
    }

    private fun loadData() {
        mName.setText(mItem?.name)
        mUrl.setText(mItem?.url)
        mLogoPath = mItem?.logo
        // An item without a type is treated as TAOBAO. The label below, however, becomes empty for
        // any type outside 1 to 5.
        mPlatform = mItem?.type ?: TAOBAO
        //1：淘宝，2：京东，3：天猫，4：小程序，5：其他
        mPlatformName.text = when (mItem?.type) {
            TAOBAO -> "淘宝"
            JINGDONG -> "京东"
            TIANMAO -> "天猫"
            WXPROGRAM -> "小程序"
            OTHER -> "其他"
            else -> ""
        }
        mIdContent.setText((if (mPlatform == WXPROGRAM) mItem?.wechat_app_id else mItem?.shop_id) ?: "")
        // With no logo, the "请上传" hint is shown instead of the image. Otherwise the saved address
        // is loaded into the image view.
        if (mItem?.logo.isNullOrEmpty()) {
            mLogoHint.visibility = View.VISIBLE
            mLogoHint.text = "请上传"
            mLogoImg.visibility = View.INVISIBLE
        } else {
            mLogoHint.visibility = View.INVISIBLE
            mLogoImg.visibility = View.VISIBLE
            Glide.with(this).load(mLogoPath).into(mLogoImg)
        }
        mSubmit.text = "重新绑定"
    }

    companion object {
        /**
         * Intent extra keys shared with callers: MODE_TYPE carries MODE_CREATE or MODE_EDIT, and
         * SHOP_DATA carries the ShopItem in both directions.
         */
        const val MODE_TYPE = "type"
        const val SHOP_DATA = "data"
        const val MODE_CREATE = 0
        const val MODE_EDIT = 1

        /*类型（1：淘宝，2：京东，3：天猫，4：小程序，5：其他）*/
        const val TAOBAO = 1
        /**
         * The codes follow the order of platformList in the picker, so a code minus one gives the
         * picker index.
         */
        const val JINGDONG = 2
        const val TIANMAO = 3
        const val WXPROGRAM = 4
        const val OTHER = 5
    }
}
