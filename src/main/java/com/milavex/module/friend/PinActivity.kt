/*
 * Lets the user start a group campaign: they pick group types on another screen, enter a total
 * amount and a package count, pick a deadline year, month and day, and submit it to
 * ContactService. When the total is positive, the user first picks a payment type, pinTeam returns
 * pay content for PayUtils, and the campaign is submitted only from onPaySuccess when the payment
 * callback arrives. Otherwise it is submitted directly. A submission that returns a url is shared
 * to a WeChat chat, and a WXShareObservable notification then closes the screen one second later.
 * The sum, package_num and nameList fields are filled by startAssemble and reused by onPaySuccess,
 * so onPaySuccess depends on startAssemble having run first.
 */
package com.milavex.module.friend

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lxj.androidktx.core.dp2px
import com.lxj.androidktx.core.postDelay
import com.lxj.androidktx.core.toJson
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.uber.baselibrary.common.BaseActivity
import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.util.MoneyUtils
import com.uber.baselibrary.util.SetStatusBarColor
import com.uber.baselibrary.widget.CashInputFilter
import com.uber.baselibrary.widget.RecyclerAdapter
import com.uber.baselibrary.widget.RecyclerHolder
import com.milavex.ProxyFactory
import com.milavex.R
import com.milavex.bean.plaza.PayMent
import com.milavex.http.UberApi
import com.milavex.http.UserUtils
import com.milavex.http.service.ContactService
import com.milavex.http.service.OtherService
import com.milavex.module.friend.entity.GroupListItem
import com.milavex.module.myself.WXPayObservable
import com.milavex.module.myself.WXShareObservable
import com.milavex.utils.PayListenerUtils
import com.milavex.utils.PayResultListener
import com.milavex.utils.PayUtils
import com.milavex.widget.PayTypeSelection
import de.hdodenhof.circleimageview.CircleImageView
import java.io.ByteArrayOutputStream
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Observable
import java.util.Observer

//发起拼团
class PinActivity : BaseActivity(), View.OnClickListener, IWXAPIEventHandler, PayResultListener,
    Observer {
    private lateinit var mBack: ImageView
    private lateinit var mPinRemian: TextView
    /**
     * Total amount, limited by CashInputFilter; it is parsed as a Double and scaled by 100 into
     * sum.
     */
    private lateinit var mEditTotal: EditText
    /**
     * Package count; an empty or zero entry leaves package_num and sum unchanged.
     */
    private lateinit var mEditCount: EditText
    private lateinit var mSelect: RelativeLayout
    private lateinit var mYear: TextView
    private lateinit var mMonth: TextView
    private lateinit var mDay: TextView
    private lateinit var mPin: TextView
    private lateinit var mPinList: RecyclerView
    private lateinit var mAdapter: RecyclerAdapter<GroupListItem>
    /**
     * Total amount times 100, set in startAssemble; a positive value routes submission through
     * payment first and is also passed to the server's startAssemble.
     */
    private var sum: Int = 0

    //储存结果
    private lateinit var nameList: String
    /**
     * Count from mEditCount, kept between startAssemble and onPaySuccess; stays 0 while the field
     * is empty or zero.
     */
    private var package_num: Int = 0

    /**
     * Group types currently chosen; replaced wholesale from the GroupTypeSelectActivity result and
     * passed back to it as JSON under send_data.
     */
    private val mSelectList = mutableListOf<GroupListItem>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pin)
        SetStatusBarColor(this, R.color.white)
        // Registered here so the pay callbacks and update receive payment and share outcomes while
        // the screen exists.
        PayListenerUtils.getInstance().addListener(this)
        ProxyFactory.getWXShareObservable().addObserver(this)
        ProxyFactory.getWXPayObservable().addObserver(this)

        // initView must come first because getRemain writes into mPinRemian.
        initView()
        getRemain()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the share and pay observers and the pay listener that onCreate registered.
        ProxyFactory.getWXShareObservable().deleteObserver(this)
        ProxyFactory.getWXPayObservable().deleteObserver(this)
        PayListenerUtils.getInstance().removeListener(this);
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 is the one used when opening GroupTypeSelectActivity in onClick.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            data?.getStringExtra("ret_data")?.let {
                try {
                    // Cleared before parsing, so if Gson throws, the exception is swallowed with
                    // mSelectList empty while the adapter keeps its old rows.
                    mSelectList.clear()
                    val list =
                        Gson().fromJson<List<GroupListItem>>(it, object : TypeToken<List<GroupListItem>>() {}.type)
                    mSelectList.addAll(list)
                    mAdapter.dataList.clear()
                    // The adapter holds its own list, so it is refilled from mSelectList and
                    // redrawn.
                    mAdapter.dataList.addAll(mSelectList)
                    mAdapter.notifyDataSetChanged()
                } catch (e: Exception) {

                }
                return
            }
        }
    }

    private fun initView() {
        mBack = findViewById(R.id.contact_back)
        mBack.setOnClickListener(this)
        mPinRemian = findViewById(R.id.pin_remain)
        mSelect = findViewById(R.id.ll_group_member)
        mSelect.setOnClickListener(this)
        mEditTotal = findViewById(R.id.package_total)
        mEditTotal.filters = arrayOf(CashInputFilter())
        mEditCount = findViewById(R.id.package_count)

        mYear = findViewById(R.id.year)
        mYear.setOnClickListener(this)
        mMonth = findViewById(R.id.month)
        mMonth.setOnClickListener(this)
        mDay = findViewById(R.id.day)
        mDay.setOnClickListener(this)
        mPin = findViewById(R.id.pin_group)
        mPin.setOnClickListener(this)

        mPinList = findViewById(R.id.pin_list)
        // Selected group types scroll in one horizontal row.
        mPinList.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        mAdapter = RecyclerAdapter(
            this@PinActivity,
            { _adapter, _parent, _type ->
                val view = _adapter.getView(R.layout.pin_item, _parent)
                val mLinear   = view.findViewById<LinearLayout>(R.id.pin_cell)
                val mPic      = view.findViewById<CircleImageView>(R.id.pin_head)
                val mTvName   = view.findViewById<TextView>(R.id.pin_name)

                object : RecyclerHolder<GroupListItem>(view) {
                    override fun setData(view: View, data: GroupListItem, position: Int) {
                        // Outer items get a 20dp edge margin and inner gaps are 15dp. With a
                        // single item, position 0 matches first, giving 20dp left and 15dp right.
                        when (position) {
                            0 -> {
                                val layoutParam = mLinear.layoutParams as RelativeLayout.LayoutParams
                                layoutParam.leftMargin = dp2px(20)
                                layoutParam.rightMargin = dp2px(15)
                                mLinear.layoutParams = layoutParam
                            }
                            mAdapter.dataList.size - 1 -> {
                                val layoutParam = mLinear.layoutParams as RelativeLayout.LayoutParams
                                layoutParam.leftMargin = dp2px(15)
                                layoutParam.rightMargin = dp2px(20)
                                mLinear.layoutParams = layoutParam
                            }
                            else -> {
                                val layoutParam = mLinear.layoutParams as RelativeLayout.LayoutParams
                                layoutParam.leftMargin = dp2px(15)
                                layoutParam.rightMargin = dp2px(15)
                                mLinear.layoutParams = layoutParam
                            }
                        }

                        mTvName.text = data.name
                        // Glide loads data.pic into the round avatar and shows the default avatar
                        // when loading fails.
                        Glide.with(this@PinActivity)
                            .load(data.pic)
                            .error(R.mipmap.icon_default_avatar)
                            .into(mPic)
                    }
                }
            })


        mPinList.adapter = mAdapter
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.contact_back -> {
                finish()
            }

            R.id.ll_group_member -> {
                // Sends the current selection as JSON with select_type 1 and a title; the new
                // choice returns through onActivityResult with request code 1.
                val intent = Intent(this@PinActivity, GroupTypeSelectActivity::class.java)
                intent.putExtra("send_data", mSelectList.toJson())
                intent.putExtra("select_type", 1)
                intent.putExtra("title", "团类型")
                startActivityForResult(intent, 1)
            }

            R.id.year -> {
                // Date.year counts from 1900, so this yields eleven years: the current year
                // through ten years ahead.
                val dataList = (Date().year + 1900..Date().year + 1910).toList()
                val build = OptionsPickerBuilder(
                    this
                ) { options1, _, _, _ ->
                    val dataString = dataList[options1]
                    mYear.text = dataString.toString()

                }.build<Int>()
                build.setPicker(dataList)
                build.show()
            }

            R.id.month -> {
                val dataList = (1..12).toList()
                val build = OptionsPickerBuilder(
                    this
                ) { options1, _, _, _ ->
                    val dataString = dataList[options1]
                    mMonth.text = dataString.toString()
                    mDay.text = ""
                }.build<Int>()
                build.setPicker(dataList)
                build.show()
            }

            R.id.day -> {
                // Day choices depend on year and month, so the day picker opens only after both
                // are chosen; otherwise the tap does nothing.
                if (mMonth.text.isNotEmpty() && mYear.text.isNotEmpty()) {
                    var dataList = listOf<Int>()
                    val value = mMonth.text.toString().toInt()
                    val year = mYear.text.toString().toInt()
                    when {
                        // February uses GregorianCalendar.isLeapYear on the picked year: 29 days
                        // in leap years, 28 otherwise.
                        value == 2 -> {
                            val instance = GregorianCalendar.getInstance() as GregorianCalendar
                            dataList = if (instance.isLeapYear(year)) {
                                (1..29).toList()
                            } else {
                                (1..28).toList()
                            }
                        }
                        // April, June, September and November get 30 days; the other months get
                        // 31.
                        value == 4 || value == 6 || value == 9 || value == 11 -> {
                            dataList = (1..30).toList()
                        }
                        else -> {
                            dataList = (1..31).toList()
                        }

                    }
                    val build = OptionsPickerBuilder(this) { options1, _, _, _ ->
                        val dataString = dataList[options1]
                        mDay.text = dataString.toString()

                    }.build<Int>()
                    build.setPicker(dataList)
                    build.show()

                }
            }
            R.id.pin_group -> {
                startAssemble()
            }
        }
    }

    /**
     * 发起拼团
     */
    private fun startAssemble() {
        // The day check presumes year and month are set, since the day picker only opens after
        // both.
        if (mSelectList.size == 0) {
            showError("", "请选择拼团类型")
            return
        }
        if (mDay.text.toString().isEmpty()) {
            showError("", "请选择截止日期")
            return
        }
        // Turns the names into a comma list by stripping JSON punctuation, so ["A","B"] becomes "
        // A,B " with a space at each end; nameList keeps it for onPaySuccess.
        var s = mSelectList.map { it.name }.toJson()
        s = s.replace("[", " ").replace("]", " ").replace("\"", "")
        nameList = s

        // Amount and count are read only when the count is a non-zero number; for total 12.5 and
        // count 3, sum becomes 1250 and package_num becomes 3.
        if (!(mEditCount.text.toString().isEmpty() || mEditCount.text.toString().toInt() == 0)) {
            package_num = mEditCount.text.toString().toInt()
            sum = (mEditTotal.text.toString().toDoubleOrNull() ?: 0.0).times(100).toInt()
        }


        // Same stripping for ids: [1,2] becomes " 1,2 ", the form passed to pinTeam.
        var tail = mSelectList.map { it.id }.toJson()
        tail = tail.replace("[", " ").replace("]", " ").replace("\"", "")


        // The deadline starts from the current moment, so its time of day is the time of
        // submission.
        val instance = Calendar.getInstance()

        instance.set(Calendar.YEAR, mYear.text.toString().toInt())
        // Calendar months are zero-based, so picked month 3 is stored as 2.
        instance.set(Calendar.MONTH, mMonth.text.toString().toInt() - 1)
        instance.set(Calendar.DAY_OF_MONTH, mDay.text.toString().toInt())

        showProgress()
        // The !! throws when getUser returns null; the id itself is not used.
        UserUtils.getUser()!!.id
        // A positive sum is paid first and the campaign is created later in onPaySuccess; a zero
        // sum creates it right away.
        if (
            sum > 0 && sum != 0
        ) {
            // Runs once the user picks a payment type, which is forwarded to both pinTeam and
            // PayUtils.
            PayTypeSelection.show(this@PinActivity) { type ->
                hideProgress()
                UberApi.getInstance().create(ContactService::class.java).run {
                    pinTeam(tail, sum.toString(), type).execute {
                        onNext {

                            // Types 1 and 2 each hand pay_content to PayUtils with that type. A
                            // wallet payment is settled by the server at once, so the campaign is
                            // submitted right away, as onPaySuccess does for the other two.
                            if (!it.isOk) showError("", it.msg) else when (type) {
                                1 -> {
                                    PayUtils.getInstance(this@PinActivity).pay(
                                        1, it.data!!.pay_content ?: ""
                                    )
                                }
                                2 -> {
                                    PayUtils.getInstance(this@PinActivity).pay(
                                        2, it.data!!.pay_content ?: ""
                                    )
                                }
                                PayTypeSelection.WALLET -> {
                                    if (it.isOk) onPaySuccess() else showError("", it.msg)
                                }
                            }
                        }
                        onError {
                            hideProgress()
                            showError("", it.message)
                        }
                    }
                }
            }
            hideProgress()
        } else {
            UberApi.getInstance().create(ContactService::class.java).run {
                // The deadline is sent as seconds since the epoch, truncated to Int.
                startAssemble(package_num, sum, nameList, (instance.timeInMillis / 1000).toInt()).execute {
                    onNext {
                        hideProgress()
                        if (it.isOk) {
                            // Without a url the screen closes at once; with one it stays open for
                            // the share and closes after WXShareObservable notifies update.
                            if (it.data?.url.isNullOrEmpty()) {
                                showSuccess("", "发起成功")
                                finish()
                            } else {
                                showSuccess("", "发起成功，正准备分享到微信")
                                startShareWX(it.data!!.url!!)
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

    }

    /**
     * Created anew on each share.
     */
    private var mWxApi: IWXAPI? = null
    private val WX_APP_ID = "YOUR_WX_APP_ID"
    //微信分享
    fun startShareWX(url: String) {
        // handleIntent passes the activity's launch intent to the SDK with this activity as
        // handler, so onReq and onResp get any WeChat callback it carries.
        mWxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, false)
        mWxApi?.handleIntent(intent, this)
        mWxApi?.registerApp(WX_APP_ID)

        val webpage = WXWebpageObject()
        webpage.webpageUrl = url
        val msg = WXMediaMessage(webpage)
        // Title and description use the same text built from the current user's name, with an
        // empty name when there is no user.
        msg.title = "这是${UserUtils.getUser()?.name ?: ""}发起的拼团"
        msg.description = "这是${UserUtils.getUser()?.name ?: ""}发起的拼团"
        // The thumbnail is the app icon encoded as PNG.
        val iconBit = systemBitmapToByteArray()
        msg.thumbData = iconBit

        val req = SendMessageToWX.Req()
        // The transaction id is "Req" followed by the current milliseconds.
        req.transaction = buildTransaction("Req")
        req.message = msg
        // WXSceneSession targets a WeChat chat session.
        req.scene = SendMessageToWX.Req.WXSceneSession

        mWxApi?.sendReq(req)
    }

    /**
     * 将系统图标图片转化成bitmap
     */
    private fun getSystemBitmap(): Bitmap {
        val applicationIcon = packageManager.getApplicationIcon(packageName)
        // Requires the app icon to be a BitmapDrawable; any other drawable type makes this cast
        // throw.
        return (applicationIcon as BitmapDrawable).bitmap
    }

    /**
     * 将系统图标转化成数组
     */
    private fun systemBitmapToByteArray(): ByteArray {
        val output = ByteArrayOutputStream()
        // PNG is lossless, so Android ignores the quality value of 100.
        getSystemBitmap().compress(Bitmap.CompressFormat.PNG, 100, output)
        val result = output.toByteArray()
        // Closing a ByteArrayOutputStream does not affect the bytes already copied into result.
        try {
            output.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    /**
     * Incoming WeChat requests are not handled.
     */
    override fun onReq(baseReq: BaseReq?) {

    }


    private fun buildTransaction(type: String?): String {
        // A null type yields just the milliseconds; otherwise the type is prefixed, as with "Req"
        // from startShareWX.
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }

    override fun onResp(resp: BaseResp) {
        // Only WeChat pay responses are acted on. errCode 0 counts as success, -2 as cancel and
        // any other code as error, each reported to PayListenerUtils, where this activity
        // registered in onCreate.
        when (resp.type) {
            ConstantsAPI.COMMAND_PAY_BY_WX -> {
                //成功
                if (resp.errCode == 0) {
                    PayListenerUtils.getInstance().addSuccess();
                } else if (resp.errCode == -2) {
                    PayListenerUtils.getInstance().addCancel();
                } else {
                    PayListenerUtils.getInstance().addError();
                }
            }

        }
    }

    /**
     * 观察分享结果
     */
    override fun update(o: Observable?, arg: Any?) {

        // A share notification closes the screen after 1000 ms; pay notifications do nothing here,
        // and arg is never read.
        when {
            o is WXShareObservable -> {
                postDelay(1000) {
                    finish()
                }
            }
            o is WXPayObservable -> {

            }
        }
    }

    /**
     * 获取可用余额
     */
    private fun getRemain() {
        // Shows the balance through MoneyUtils.FenToYuan, treating a null amount as 0. A non-ok
        // response leaves the text unchanged, while a request error shows 0.
        UberApi.getInstance().create(ContactService::class.java).run {
            getRemain().execute {
                onNext {
                    if (it.isOk) {
                        it.data?.let {
                            mPinRemian.text =
                                getString(R.string.rest_account, MoneyUtils.FenToYuan(it.amount ?: 0))
                        }
                    }
                }
                onError {

                    mPinRemian.text = getString(R.string.rest_account, "0")
                }
            }
        }
    }

    //保护费支付
    private fun pinPay(price: Int, type: Int, user_id: Int, teamId: Int, success: (PayMent) -> Unit) {
        // Passes the PayMent to success only when the response is ok and carries data; an ok
        // response without data calls nothing.
        UberApi.getInstance().create(OtherService::class.java).run {
            protectionPay(price, type, user_id, teamId).execute {
                onNext {
                    if (it.isOk) {
                        it.data?.let(success)
                    } else {
                        showError(msg = it.msg)
                    }
                }
                onError {
                    (it as java.lang.Throwable).printStackTrace()
                    showError(msg = it.message)
                }
            }
        }
    }

    override fun onPaySuccess() {
        // Rebuilds the deadline as startAssemble does, from the picker texts as they are now, so a
        // change made during payment alters the submitted date.
        val instance = Calendar.getInstance()

        instance.set(Calendar.YEAR, mYear.text.toString().toInt())
        instance.set(Calendar.MONTH, mMonth.text.toString().toInt() - 1)
        instance.set(Calendar.DAY_OF_MONTH, mDay.text.toString().toInt())

        UberApi.getInstance().create(ContactService::class.java).run {
            // Reuses package_num, sum and nameList saved by startAssemble; nameList is lateinit,
            // so a call before startAssemble has run throws.
            startAssemble(
                package_num, sum, nameList, (instance.timeInMillis / 1000).toInt()
            ).execute {
                onNext {
                    hideProgress()
                    if (it.isOk) {
                        if (it.data?.url.isNullOrEmpty()) {
                            showSuccess("", "发起成功")
                            finish()
                        } else {
                            showSuccess("", "发起成功，正准备分享到微信")
                            startShareWX(it.data!!.url!!)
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
     * Failure and cancellation only show a message; no campaign is created and the screen stays
     * open.
     */
    override fun onPayError() {
        showError(msg = "支付失败")
    }

    override fun onPayCancel() {
        showError(msg = "取消支付了")
    }


}
