/*
 * A screen for creating or editing a published service: it collects the type, summary, cover
 * image, description, pricing mode, contact phone, meeting mode and an ordered list of priced or
 * free steps, then sends them all in one publishService request. In EDIT mode, onCreate reads the
 * service id from the Intent, requestDetail fetches the stored record, and loadData copies it into
 * the widgets. Steps live only in mAdapter.dataList, which the bottom dialog built by
 * showPopUpWindow and initDialogParams adds to or replaces in place. The type picker returns
 * through onActivityResult, and the cover image is uploaded by takePicture before mServiceImgPath
 * is filled.
 */
package com.milavex.module.myself

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.lxj.androidktx.core.dp2px
import com.lxj.androidktx.core.post
import com.qingmei2.rximagepicker.core.RxImagePicker
import com.qingmei2.rximagepicker_extension.MimeType
import com.qingmei2.rximagepicker_extension_wechat.WechatConfigrationBuilder
import com.uber.baselibrary.common.BaseActivity
import com.uber.baselibrary.common.ImagePicker
import com.uber.baselibrary.common.UberGlideEngine
import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.expansion.textStr
import com.uber.baselibrary.util.FileUtils
import com.uber.baselibrary.util.MoneyUtils
import com.uber.baselibrary.util.SetStatusBarColor
import com.uber.baselibrary.util.isPhone
import com.uber.baselibrary.widget.CashInputFilter
import com.uber.baselibrary.widget.CloseInputDialog
import com.uber.baselibrary.widget.RecyclerAdapter
import com.uber.baselibrary.widget.RecyclerHolder
import com.uber.baselibrary.widget.SpaceDecoration
import com.milavex.R
import com.milavex.bean.plaza.Child
import com.milavex.http.UberApi
import com.milavex.http.UserUtils
import com.milavex.http.service.MyServiceService
import com.milavex.module.myself.entity.ProcedureItem
import com.milavex.module.myself.entity.ServiceDetailItem
import com.milavex.oss.OSSManager

import io.reactivex.android.schedulers.AndroidSchedulers

class PublishServiceActivity : BaseActivity(), CompoundButton.OnCheckedChangeListener {
    /**
     * Opens the phone dialog whenever the contact checkbox turns on, prefilled with the shown
     * number; turning it off does nothing here, and publishService then sends an empty phone.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked) {
            editPhone(mPhoneTv.text.toString())
        }
    }

    /**
     * Selected type; publishService refuses to submit while this is null or its id is 0.
     */
    private var mSelectType: Child? = null
    private lateinit var mBack: ImageView
    private lateinit var mPublish: TextView
    private lateinit var mServiceType: TextView
    private lateinit var mServiceDesc: EditText
    private lateinit var mServiceImg: ImageView
    private lateinit var mServiceDetailDesc: EditText
    private lateinit var mRadoGroup: RadioGroup
    private lateinit var mPriceView: LinearLayout
    private lateinit var mEtPrice: EditText
    private lateinit var mRadoGroup2: RadioGroup
    private lateinit var mPhoneLayout: LinearLayout
    private lateinit var mPhoneTv: TextView
    private lateinit var mCheckBox3: CheckBox
    private lateinit var mAddProcedure: TextView
    /**
     * ADD or EDIT, read from the launching Intent; EDIT makes publishService send mService_Id so
     * the existing record is updated.
     */
    private var mType: Int = ADD
    private var mService_Id: Int = -1
    /**
     * Holds the value returned by the upload callback, or the stored pic in EDIT mode; it stays
     * empty until an upload finishes, which blocks publishing.
     */
    private var mServiceImgPath: String = ""
    /**
     * Index of the step whose edit button was tapped last; initDialogParams reads it only in EDIT
     * mode.
     */
    private var mSelectProcedureItemIndex = -1

    private lateinit var mProcedureList: RecyclerView
    private lateinit var mAdapter: RecyclerAdapter<ProcedureItem>
    private lateinit var mScrollView: NestedScrollView
    private lateinit var mProcedureHead: RelativeLayout
    /**
     * Assigned only in requestDetail's success path, so loadData must not run before that.
     */
    private lateinit var mDetailItem: ServiceDetailItem

    companion object {
        const val ADD = 0
        const val EDIT = 1

        const val TYPE = "type"
        const val SERVICE_ID = "service_id"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_publish_service)
        SetStatusBarColor(this, R.color.white)


        mBack = findViewById(R.id.contact_back)
        mPublish = findViewById(R.id.tv_publish)
        mServiceType = findViewById(R.id.service_type)
        mServiceDesc = findViewById(R.id.service_desc)
        mServiceImg = findViewById(R.id.service_img)
        mServiceDetailDesc = findViewById(R.id.service_detail_desc)
        mRadoGroup = findViewById(R.id.ll_checkbox)
        mPriceView = findViewById(R.id.ll_price)
        mEtPrice = findViewById(R.id.et_price)
        mEtPrice.filters = arrayOf<InputFilter>(CashInputFilter())
        mRadoGroup2 = findViewById(R.id.ll_checkbox2)
        mCheckBox3 = findViewById(R.id.rb3)
        mPhoneLayout = findViewById(R.id.ll_phone)
        mPhoneTv = findViewById(R.id.publish_tel)
        val drawable = getDrawable(R.mipmap.user_edit)
        drawable?.setBounds(0, 0, dp2px(14), dp2px(14))
        mPhoneTv.setCompoundDrawables(null, null, drawable, null)
        mScrollView = findViewById(R.id.scrollview)
        mProcedureHead = findViewById(R.id.ll_seq_8)
        mProcedureList = findViewById(R.id.procedureList)
        mAddProcedure = findViewById(R.id.addPro)

        // Each row shows a 1-based sequence number, the step text, and a price only for priced
        // steps (step_type 1).
        mAdapter = RecyclerAdapter<ProcedureItem>(this) { _adapter, parent, _ ->
            val view = _adapter.getView(R.layout.publish_item, parent)
            val seq = view.findViewById<TextView>(R.id.procedure_seq)
            val stepName = view.findViewById<TextView>(R.id.procedure_name)
            val stepMoney = view.findViewById<TextView>(R.id.procedure_money)
            val stepEdit = view.findViewById<TextView>(R.id.editPro)
            val line = view.findViewById<View>(R.id.procedure_line)
            object : RecyclerHolder<ProcedureItem>(view) {
                override fun setData(view: View, data: ProcedureItem, position: Int) {
                    seq.text = (position + 1).toString()
                    // Writes the displayed order back into the item, so the JSON sent by
                    // publishService carries floor values that match the list order.
                    data.floor = position + 1
                    stepName.text = data.info
                    if (data.step_type != 1) {
                        stepMoney.text = ""
                    } else {
                        stepMoney.text = MoneyUtils.FenToYuan(data.price ?: 0) + "元"
                    }
                    // The divider is hidden only on the last row: with three steps, position 2
                    // gets an invisible line.
                    if (position == mAdapter.dataList.size - 1) {
                        line.visibility = View.INVISIBLE
                    } else {
                        line.visibility = View.VISIBLE
                    }
                    // The captured position is current because every add or replace calls
                    // notifyDataSetChanged, which rebinds every row.
                    stepEdit.setOnClickListener {
                        mSelectProcedureItemIndex = position
                        showPopUpWindow(EDIT)
                    }
                }
            }
        }

        mProcedureList.layoutManager = LinearLayoutManager(this)
        mProcedureList.adapter = mAdapter
        mProcedureList.addItemDecoration(SpaceDecoration(0))

        mAddProcedure.setOnClickListener {
            showPopUpWindow(ADD)
        }

        mBack.setOnClickListener {
            finish()
        }

        mPublish.setOnClickListener {
            publishService()
        }

        mServiceType.setOnClickListener {
            val intent = Intent(this, ServiceTypeSelectActivity::class.java)
            // Request code 1 is the one onActivityResult checks for the type selection result.
            startActivityForResult(intent, 1)
        }

        mServiceImg.setOnClickListener {
            // Argument 0 picks the gallery branch of takePicture.
            takePicture(0)
        }


        // rb1 means a custom price and shows the price input; rb2 hides it, and publishService
        // then sends price 0.
        mRadoGroup.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rb1) {
                mPriceView.visibility = View.VISIBLE
            } else if (checkedId == R.id.rb2) {
                mPriceView.visibility = View.GONE
            }
        }

        // Checked before the listener is attached, so starting the screen does not pop the phone
        // dialog.
        mCheckBox3.isChecked = true
        mPhoneTv.text = UserUtils.user?.phone.toString()
        mCheckBox3.setOnCheckedChangeListener(this)

        mPhoneLayout.setOnClickListener {
            if (mCheckBox3.isChecked) {
                editPhone(mPhoneTv.text.toString())
            }
        }


        // rb6 hides the step section; any other choice shows it and scrolls to the bottom.
        mRadoGroup2.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rb6) {
                mProcedureHead.visibility = View.GONE
                mProcedureList.visibility = View.GONE
            } else {
                mProcedureHead.visibility = View.VISIBLE
                mProcedureList.visibility = View.VISIBLE
                // Deferred so the scroll happens after the newly visible views have been laid out
                // and measured.
                post {
                    mScrollView.fullScroll(View.FOCUS_DOWN)
                }
            }
        }

        mType = intent.getIntExtra(TYPE, ADD)
        // Only EDIT loads an existing record; without a SERVICE_ID extra the id stays -1.
        if (mType == EDIT) {
            mService_Id = intent.getIntExtra(SERVICE_ID, -1)
            requestDetail()
        }
    }

    private fun requestDetail() {
        showProgress()
        // Any failure, a non-OK response or null data shows an error and closes the screen, since
        // editing without a loaded record is not possible.
        execute(UberApi.instance.create(MyServiceService::class.java).getTaskInfo(mService_Id)) {
            onNext {
                hideProgress()
                if (it.isOk) {
                    if (it.data == null) {
                        showError("", "服务详情获取失败，退出")
                        finish()
                        return@onNext
                    }
                    mDetailItem = it.data!!
                    loadData()
                } else {
                    showError("", "服务详情获取失败，退出")
                    finish()
                    return@onNext
                }
            }
            onError {
                hideProgress()

                showError("", "服务详情获取失败，退出")
                finish()
            }
        }
    }

    fun loadData() {
        // Only the id and name come from the detail; the rest are filler values. A null
        // task_type_id becomes 0, which publishService rejects as no type selected.
        mSelectType = Child(
            null,
            "",
            mDetailItem.task_type_id ?: 0,
            0,
            mDetailItem.task_type_name ?: "",
            "",
            0
        )
        mServiceType.text = mSelectType?.name

        mServiceDesc.setText(mDetailItem.title)

        mServiceImgPath = mDetailItem.pic ?: ""

        // The cover is shown from the stored URL, and mServiceImgPath keeps that URL so an edit
        // can be republished without picking a new image.
        Glide.with(this).load(mServiceImgPath).into(mServiceImg)

        mServiceDetailDesc.setText(mDetailItem.info)

        // is_interview 2 maps to the custom price button and fills the price field; 1 maps to the
        // button without a price, matching the values publishService sends.
        if (mDetailItem.is_interview == 2) {
            mRadoGroup.check(R.id.rb1)
            mEtPrice.setText(MoneyUtils.FenToYuan(mDetailItem.price ?: 0))
        } else if (mDetailItem.is_interview == 1) {
            mRadoGroup.check(R.id.rb2)
        }

        if (!mDetailItem.phone.isNullOrEmpty()) {
            // The listener is detached while the box is set to checked, so loading a stored phone
            // does not open the edit dialog.
            mCheckBox3.setOnCheckedChangeListener(null)
            mCheckBox3.isChecked = true
            mPhoneTv.text = mDetailItem.phone
            mCheckBox3.setOnCheckedChangeListener(this)
        } else {
            // Unchecking with the listener attached is harmless because onCheckedChanged acts only
            // on checked.
            mPhoneTv.text = mDetailItem.phone
            mCheckBox3.isChecked = false
        }

        // type 2 takes priority: is_meet is examined only when type is not 2.
        if (mDetailItem.type == 2) {
            mRadoGroup2.check(R.id.rb5)
        } else if (mDetailItem.is_meet == 1) {
            mRadoGroup2.check(R.id.rb6)
        }

        // is_step 2 means no steps, so the list is emptied; any other value loads step_info, or an
        // empty list when it is null.
        if (mDetailItem.is_step != 2) {
            mAdapter.dataList.clear()
            mAdapter.dataList.addAll(mDetailItem.step_info ?: ArrayList())
            mAdapter.notifyDataSetChanged()
        } else {
            mAdapter.dataList.clear()
            mAdapter.notifyDataSetChanged()
        }
    }

    private fun editPhone(content: String) {
        val mView = LayoutInflater.from(this)
            .inflate(R.layout.board_dialog_ask, null)
        // Tapping outside does not dismiss the dialog; only cancel or a valid OK closes it.
        val dialog = MaterialDialog(this)
            .customView(null, mView)
            .cancelOnTouchOutside(false)
        dialog.show()

        val title: TextView = mView.findViewById<TextView>(R.id.title)
        title.text = "请输入手机号"
        val askEdit: EditText = mView.findViewById(R.id.group_ask)
        askEdit.hint = "请输入手机号"
        askEdit.setLines(1)
        askEdit.inputType = InputType.TYPE_CLASS_NUMBER
        // Numeric keyboard and at most 11 characters; isPhone then does the real format check.
        askEdit.filters = arrayOf(InputFilter.LengthFilter(11))
        // The cursor is placed after the prefilled number so typing continues at the end.
        if (content.isNotEmpty()) {
            askEdit.setText(content)
            askEdit.setSelection(content.length)
        }

        val cancelBtn: TextView = mView.findViewById(R.id.btn_cancel)
        val okBtn: TextView = mView.findViewById(R.id.btn_ok)

        cancelBtn.setOnClickListener {
            dialog.dismiss()
        }

        okBtn.setOnClickListener {
            if (askEdit.text.toString().isEmpty()) {
                showError("", "请输入手机号")
                return@setOnClickListener
            }
            if (!askEdit.text.toString().isPhone()) {
                showError("", "请输入正确的手机号")
                return@setOnClickListener
            }

            // mPhoneTv changes only after both checks pass, and cancel leaves the previous number
            // and checkbox state as they were.
            dialog.dismiss()
            mPhoneTv.text = askEdit.text.toString()
        }
    }

    private fun publishService() {
        // Checks run in screen order and stop at the first failure, so only one error shows at a
        // time.
        if (mSelectType == null || mSelectType?.id == 0) {
            showError("", "请选择商品/服务类型")
            return
        }
        if (mServiceDesc.text.toString().isEmpty()) {
            showError("", "请输入商品/服务的简介")
            return
        }

        if (mServiceImgPath.isEmpty()) {
            showError("", "请选择商品/服务的广告图")
            return
        }
        if (mServiceDetailDesc.text.toString().isEmpty()) {
            showError("", "请输入商品/服务的具体描述")
            return
        }

        // A price is required only when the custom price button is checked.
        if (mRadoGroup.checkedRadioButtonId == R.id.rb1) {
            if (mEtPrice.textStr.isEmpty()) {
                showError("", "请输入商品/服务的自定义价格")
                return
            }
        }

        showProgress()
        // The id is null for ADD, which asks for a new record. is_interview, the phone and the
        // meeting flag are derived from the current widgets. is_step and the JSON step list depend
        // only on whether mAdapter.dataList has items, not on which mRadoGroup2 button is checked.
        execute(
            UberApi.instance.create(MyServiceService::class.java)
                .publishService(
                    if (mType == EDIT) mService_Id else null,
                    mServiceDesc.text.toString(),
                    mServiceImgPath,
                    mServiceDetailDesc.text.toString(),
                    mSelectType?.id ?: 0,
                    if (mRadoGroup.checkedRadioButtonId == R.id.rb2) 1 else 2,
                    if (mRadoGroup.checkedRadioButtonId == R.id.rb1) MoneyUtils.YuanToFen(mEtPrice.textStr) else 0,
                    if (mCheckBox3.isChecked) mPhoneTv.text.toString() else "",
                    if (mRadoGroup2.checkedRadioButtonId == R.id.rb6) 1 else 2,
                    if (mAdapter.dataList.size > 0) 1 else 2,
                    if (mAdapter.dataList.size > 0) Gson().toJson(mAdapter.dataList) else ""


                )
        ) {
            onNext {
                hideProgress()
                if (it.isOk) {
                    // Success needs both an OK status and total equal to 1; the first returned
                    // item is passed back to the caller as the "data" extra with RESULT_OK.
                    if (it.data?.total == 1) {
                        val intent = Intent()
                        intent.putExtra("data", it.data?.data?.get(0))
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    } else {
                        showError("", it.msg)
                    }

                } else {
                    showError("", it.msg)
                }
            }
            // Network or parsing errors show the throwable's message and keep the screen open so
            // the user can retry.
            onError {
                hideProgress()
                showError("", it.message)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reacts only to the type picker launched with request code 1, and only when it returned
        // OK.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            val result = data?.getStringExtra("ret_data")
            try {
                // ret_data holds a JSON Child; a parse exception is swallowed and leaves the
                // previous selection unchanged.
                val s = Gson().fromJson(result, Child::class.java)
                mSelectType = s
                mServiceType.text = mSelectType?.name
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * Shows the step editor as a dialog across the bottom of the screen; type is ADD or EDIT and
     * picks the step initDialogParams edits.
     */
    fun showPopUpWindow(type: Int) {
        val view = layoutInflater.inflate(
            R.layout.service_publish_procedure,
            null
        )
        val dialog = CloseInputDialog(this, R.style.transparentFrameWindowStyle)
        dialog.setContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        val window = dialog.window
        // 设置显示动画
        window.setWindowAnimations(R.style.main_menu_animstyle)
        // y is set to the display height and width to MATCH_PARENT so the window sits at the
        // bottom and spans the full width.
        val wl = window.attributes
        wl.x = 0
        wl.y = windowManager.defaultDisplay.height
        // 以下这两句是为了保证按钮可以水平满屏
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // 设置显示位置
        dialog?.onWindowAttributesChanged(wl)
        // 设置点击外围解散
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
        // The widgets are wired after show(), against the same inflated view the dialog displays.
        initDialogParams(view, dialog, type)
    }

    private fun initDialogParams(view: View, dialog: Dialog, type: Int) {
        val radio = view.findViewById<RadioGroup>(R.id.ll_checkbox)
        val priceView = view.findViewById<LinearLayout>(R.id.price_view)
        val price = view.findViewById<EditText>(R.id.fenbu_price)
        price.filters = arrayOf<InputFilter>(CashInputFilter())
        val desc = view.findViewById<EditText>(R.id.procedure_desc)
        val cancel = view.findViewById<TextView>(R.id.btn_cancel)
        val ok = view.findViewById<TextView>(R.id.btn_ok)
        val placeHolder = view.findViewById<View>(R.id.placeHolder)

        val item: ProcedureItem
        // ADD starts a new item defaulting to a priced step. EDIT works on the list element
        // itself, so field writes change the stored step directly.
        if (type == ADD) {
            item = ProcedureItem()
            item.step_type = 1
        } else {
            item = mAdapter.dataList[mSelectProcedureItemIndex]
            if (item.step_type != 1) {
                radio.check(R.id.rb_type2)
                priceView.visibility = View.GONE
            } else {
                radio.check(R.id.rb_type1)
                priceView.visibility = View.VISIBLE
                price.setText(MoneyUtils.FenToYuan(item.price ?: 0))
            }
            desc.setText(item.info)
        }

        // On every layout pass the placeholder takes the height hidden below the visible frame,
        // which pushes the inputs above the soft keyboard. With a 2000px root and r.bottom of
        // 1200, the placeholder becomes 800px; with no keyboard the difference is 0.
        desc.parent.let {
            (it as View).viewTreeObserver.addOnGlobalLayoutListener {
                val r = Rect()
                //测量出的结果为Activity的高度（rootView.getBottom()）−被遮盖掉的高度（r.bottom）。
                (it as View).getWindowVisibleDisplayFrame(r)
                val height = window.decorView.rootView.height - r.bottom
                val lp = placeHolder?.layoutParams as LinearLayout.LayoutParams
                lp.height = height
                placeHolder.layoutParams = lp
            }
        }

        // Switching the type updates stepType straight away, and the OK handler reads it to
        // decide whether a price is needed.
        var stepType = item.step_type
        radio.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rb_type1) {
                priceView.visibility = View.VISIBLE
                stepType = 1
            } else if (checkedId == R.id.rb_type2) {
                priceView.visibility = View.GONE
                stepType = 2
            }
        }

        cancel.setOnClickListener {
            dialog.dismiss()
        }

        // The description is required. A priced step must convert to a non-zero amount, and an
        // unpriced step is stored with price 0.
        ok.setOnClickListener {
            if (desc.text.toString().isEmpty()) {
                showError("", "请输入开发服务阶段描述")
                return@setOnClickListener
            }
            val priceInpu = if (stepType != 1) 0 else MoneyUtils.YuanToFen(price.text.toString())
            if (stepType == 1 && priceInpu == 0) {
                showError("", "请输入正确的金额")
                return@setOnClickListener
            }
            item.info = desc.text.toString()
            item.step_type = stepType
            item.price = priceInpu
            // ADD appends at the end. EDIT removes and reinserts at the same index, keeping the
            // order; the full rebind refreshes every row's sequence number and floor.
            if (type == ADD) {
                mAdapter.dataList.add(item)
                mAdapter.notifyDataSetChanged()
            } else {
                mAdapter.dataList.removeAt(mSelectProcedureItemIndex)
                mAdapter.dataList.add(mSelectProcedureItemIndex, item)
                mAdapter.notifyDataSetChanged()
            }
            dialog.dismiss()
        }
    }

    @SuppressLint("AutoDispose", "CheckResult")
    private fun takePicture(type: Int) {
        // Gallery config for images only, with one selection at most, shown in a 4-column grid.
        val iCustomPickerConfiguration = WechatConfigrationBuilder(MimeType.ofImage(), false)
            .imageEngine(UberGlideEngine())
            .maxSelectable(1)
            .countable(true)
            .spanCount(4)
            .build()
        RxImagePicker.create(ImagePicker::class.java)
            .let {
                // 0 opens the gallery with the config above; any other value opens the camera
                // without it.
                if (type == 0) {
                    it.openGallery(
                        this,
                        iCustomPickerConfiguration
                    )
                } else {
                    it.openCamera(
                        this
                    )
                }
            }.observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                val compat = FileUtils.getFilePath(this, result.uri) ?: ""
                // The current time in milliseconds is the upload key. The callback's value becomes
                // mServiceImgPath, which publishService sends.
                OSSManager
                    .ossService
                    .asyncPutImage(System.currentTimeMillis().toString(), compat) {
                        mServiceImgPath = it
                        // The preview loads from the local file, and runOnUiThread makes sure
                        // Glide touches the view on the main thread whatever thread the callback
                        // uses.
                        runOnUiThread {
                            Glide.with(this).load(compat).into(mServiceImg)
                        }
                    }
            }, { })
    }
}
