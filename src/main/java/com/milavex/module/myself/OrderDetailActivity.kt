/*
 * Shows one order's detail screen. It loads the order by the id and user type passed in the
 * intent, fills the task header, order info, step list and action buttons from the response, and
 * reloads after every action. Server button codes are mapped to labels in mBtnParams and kept as
 * view tags, so one dispatcher, initBtnFunction, routes clicks to the update, confirm, contact or
 * pay requests. Payment results arrive through the pay observable registered in onCreate and
 * removed in onDestroy. They are turned into success, cancel or error events and reach the screen
 * through the PayResultListener callbacks. mOrderDetailItem is assigned only after a successful
 * load, so every handler that reads it assumes a load has finished.
 */
package com.milavex.module.myself

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.netease.nim.uikit.api.NimUIKit
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.uber.baselibrary.common.BaseActivity
import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.util.MoneyUtils
import com.uber.baselibrary.util.SetStatusBarColor
import com.uber.baselibrary.widget.RecyclerAdapter
import com.uber.baselibrary.widget.RecyclerHolder
import com.uber.baselibrary.widget.SpaceDecoration
import com.milavex.ProxyFactory
import com.milavex.R
import com.milavex.http.UberApi
import com.milavex.http.service.OrderService
import com.milavex.module.myself.entity.OrderDetailItem
import com.milavex.module.myself.entity.OrderStep
import com.milavex.utils.PayListenerUtils
import com.milavex.utils.PayResultListener
import com.milavex.utils.PayUtils
import com.milavex.widget.PayTypeSelection

import de.hdodenhof.circleimageview.CircleImageView

import java.util.Observable
import java.util.Observer

import android.graphics.Color

class OrderDetailActivity : BaseActivity(), IWXAPIEventHandler, PayResultListener, Observer {

    /**
     * Order id from the intent. It is 0 when the extra is absent and is sent unchanged with every
     * order request.
     */
    private var mOrderId = 0
    private lateinit var mBack: ImageView
    private lateinit var mProcedureList: RecyclerView
    /**
     * Step list adapter. updateOrderStep replaces its dataList as a whole, and the list size
     * decides which row hides its divider.
     */
    lateinit var mAdapter: RecyclerAdapter<OrderStep>
    /*订单任务*/
    private lateinit var mTaskIcon: ImageView
    private lateinit var mTaskName: TextView
    private lateinit var mOwnerIcon: CircleImageView
    private lateinit var mOwnerComp: TextView
    private lateinit var mCount: TextView
    /*订单信息*/
    private lateinit var mDetail: TextView
    private lateinit var mXDR: LinearLayout
    private lateinit var mXDRUser: TextView
    private lateinit var mXDRContact: TextView
    /*按钮*/
    private lateinit var mProcedureLayout: LinearLayout
    private lateinit var mSingleBtn: RelativeLayout
    private lateinit var mSingle: TextView
    private lateinit var mDoubleBtn: LinearLayout
    private lateinit var mDoubleLeft: TextView
    private lateinit var mDoubleRight: TextView
    /**
     * Viewer type from the intent, default 1. It is sent with the detail request, and it decides
     * whether the orderer block is shown.
     */
    private var is_user = 1

    /**
     * Maps a button code to its label. It is filled by initBtnParams before the first load so that
     * updateBtn can look up labels.
     */
    private val mBtnParams = mutableMapOf<Int, String>()

    /**
     * Whether CALL_PHONE is granted. onCreate sets it, the permission result updates it, and the
     * contact click reads it.
     */
    private var mPermission = false

    lateinit var mOrderDetailItem: OrderDetailItem

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_detail)
        SetStatusBarColor(this@OrderDetailActivity, R.color.white)
        // Registers for payment results. The matching deleteObserver and removeListener in
        // onDestroy keep the observable and the listener list from holding this screen after it closes.
        ProxyFactory.getWXPayObservable().addObserver(this)
        PayListenerUtils.getInstance().addListener(this)

        mOrderId = intent.getIntExtra(ORDER_ID, 0)
        is_user = intent.getIntExtra(USER_TYPE, 1)
        mBack = findViewById(R.id.contact_back)

        mProcedureList = findViewById(R.id.procedureList)

        mTaskIcon = findViewById(R.id.task_icon)
        mTaskName = findViewById(R.id.task_name)
        mOwnerIcon = findViewById(R.id.owner_icon)
        mOwnerComp = findViewById(R.id.owner_company)
        mCount = findViewById(R.id.goods_count)

        mDetail = findViewById(R.id.order_detail)
        mXDR = findViewById(R.id.order_xdr)
        mXDRUser = findViewById(R.id.order_user_name)
        mXDRContact = findViewById(R.id.order_contact)

        mProcedureLayout = findViewById(R.id.procedureLayout)
        mSingleBtn = findViewById(R.id.singleBtn)
        mSingle = findViewById(R.id.single)

        mDoubleBtn = findViewById(R.id.doubleBtn)
        mDoubleLeft = findViewById(R.id.doubleLeft)
        mDoubleRight = findViewById(R.id.doubleRight)

        mBack.setOnClickListener { this@OrderDetailActivity.finish() }
        mXDRContact.setOnClickListener {
            if (!mPermission) {
                showError("", "没有打电话权限，无法拨打电话")
            } else {
                val intent = Intent()
                intent.action = Intent.ACTION_CALL
                // The number comes from the loaded order. If order_info or user_contact is null,
                // the URI is just "tel:" with no number.
                intent.data = Uri.parse("tel:${mOrderDetailItem.order_info?.user_contact ?: ""}")
                startActivity(intent)
            }
        }

        val context: OrderDetailActivity = this
        // The factory finds each row's child views once and captures them, so setData only rebinds
        // text, colors and visibility.
        mAdapter = RecyclerAdapter(context) { _adapter, parent, _ ->
            val view = _adapter.getView(R.layout.procedure_item, parent)
            val seq = view.findViewById<TextView>(R.id.procedure_seq)
            val stepName = view.findViewById<TextView>(R.id.procedure_name)
            val stepTime = view.findViewById<TextView>(R.id.procedure_time)
            val stepPrice = view.findViewById<TextView>(R.id.procedure_price)
            val stepState = view.findViewById<TextView>(R.id.procedure_state)
            val line = view.findViewById<View>(R.id.procedure_line)

            object : RecyclerHolder<OrderStep>(view) {
                override fun setData(view: View, data: OrderStep, position: Int) {
                    //处理不同状态下的界面展示
                    seq.text = "${position + 1}"
                    stepName.text = data.info
                    // Every branch sets the state text, the time text and the sequence background
                    // because rows are recycled. Leaving any of them unset would show a previous
                    // step's values.
                    when (data.status) {
                        //进行中
                        2 -> {
                            seq.setBackgroundResource(R.drawable.bg_procedure_current)
                            seq.setTextColor(Color.parseColor("#FFFFFF"))
                            stepState.text = "进行中"
                            stepTime.text = ""
                            stepState.setTextColor(Color.parseColor("#2E5BFF"))
                        }
                        //已完成
                        1 -> {
                            stepState.text = "已完成"
                            stepState.setTextColor(Color.parseColor("#8B9EC7"))
                            if (data.over_time.isNullOrEmpty()) {
                                stepTime.text = ""
                            } else {
                                stepTime.text = "完成时间：${data.over_time}"
                            }
                            seq.setBackgroundResource(R.drawable.bg_procedure_not_current)
                            seq.setTextColor(Color.parseColor("#2E5BFF"))
                        }
                        //未开始
                        else -> {
                            stepState.text = ""
                            stepTime.text = ""
                            seq.setBackgroundResource(R.drawable.bg_procedure_not_current)
                            seq.setTextColor(Color.parseColor("#2E5BFF"))
                            stepState.setTextColor(Color.parseColor("#8B9EC7"))
                        }
                    }

                    //显示不同的价格 或者不显示
                    if (data.price == null || data.price == 0) {
                        stepPrice.visibility = View.INVISIBLE
                        stepPrice.text = ""
                    } else {
                        stepPrice.visibility = View.VISIBLE
                        stepPrice.text = "￥${MoneyUtils.FenToYuan(data.price ?: 0)}"
                    }

                    //是否显示最后一条横线
                    if (position == mAdapter.dataList.size - 1) {
                        line.visibility = View.INVISIBLE
                    } else {
                        line.visibility = View.VISIBLE
                    }
                }
            }
        }
        mProcedureList.layoutManager = LinearLayoutManager(context)
        mProcedureList.adapter = mAdapter
        mProcedureList.addItemDecoration(SpaceDecoration(0))

        // Labels must exist before getOrderDetail runs, because its success path calls updateBtn.
        initBtnParams()

        getOrderDetail()

        // The request code 1 here must match the check in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            mPermission = false
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CALL_PHONE), 1)
        } else {
            mPermission = true
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1) {
            // The permission counts as granted only when a result exists and its first entry is
            // PERMISSION_GRANTED. An empty array, as from an interrupted request, counts as
            // denied.
            mPermission = !(grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED)
        }
    }

    private fun initBtnParams() {
        // Clearing first keeps the map to exactly these four codes if the method is called again.
        mBtnParams.clear()
        mBtnParams[1] = "更新服务流程"        //更新服务流程
        mBtnParams[2] = "确认订单"       //确认订单
        mBtnParams[3] = "联系商家"       //联系商家
        mBtnParams[4] = "付款"         //支付 转入到支付界面
    }

    fun getOrderDetail() {
        showProgress()
        // Shared loader. It runs on create and after each successful action or payment, so the
        // whole screen is rebuilt from server state.
        UberApi.getInstance().create(OrderService::class.java).getOrderDetail(mOrderId, is_user).execute {
            onNext {
                hideProgress()
                // Only a successful response with non-null data changes the screen. The four
                // updates each read mOrderDetailItem, so it must be assigned before they run.
                if (it.isOk()) {
                    if (it.data == null) {
                        showError("", "订单详情为空")
                    } else {
                        mOrderDetailItem = it.data ?: OrderDetailItem()
                        updateTask()
                        updateOrder()
                        updateOrderStep()
                        updateBtn()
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

    /*更新任务数据*/
    fun updateTask() {
        // If task_info is absent, the header keeps what it showed before. A null task_count shows
        // as 0.
        val _task = mOrderDetailItem.task_info
        if (_task != null) {
            Glide.with(this).load(_task.task_pic).into(mTaskIcon)
            mTaskName.text = _task.task_title
            Glide.with(this)
                    .load(_task.user_pic)
                    .error(R.mipmap.icon_default_avatar)
                    .into(mOwnerIcon)
            mOwnerComp.text = _task.user_name
            mCount.text = "共${_task.task_count ?: 0}个商品"
        }
    }

    /*更新订单数据*/
    fun updateOrder() {
        val _order = mOrderDetailItem.order_info
        if (_order != null) {
            // The four order fields fill the placeholders of the order_content string resource in
            // this order.
            mDetail.text = getString(R.string.order_content, _order.order_number,
                    _order.order_add_time,
                    _order.task_type,
                    _order.pay_type)
        }

        // Values other than 1 and 2 leave the orderer block's visibility as the layout set it.
        if (is_user == 1) {
            mXDR.visibility = View.GONE
        } else if (is_user == 2) {
            mXDR.visibility = View.VISIBLE
            mXDRUser.text = getString(R.string.order_owner_name, mOrderDetailItem.order_info?.user_name ?: "")
        }

    }

    /*更新订单流程数据*/
    fun updateOrderStep() {
        val _steps = mOrderDetailItem.order_step

        // A missing or empty step list hides the whole procedure section but does not clear the
        // adapter, so the old rows stay in it while hidden.
        if (_steps == null || _steps.size == 0) {
            mProcedureLayout.visibility = View.GONE
        } else {
            mProcedureLayout.visibility = View.VISIBLE
            mAdapter.dataList.clear()
            mAdapter.dataList.addAll(_steps)
            mAdapter.notifyDataSetChanged()
        }
    }

    /*更新控制界面按钮*/
    fun updateBtn() {
        val _buttons = mOrderDetailItem.button
        // Only one or two buttons are shown. Zero, three or more hide both layouts. For example,
        // [2, 4] shows the double layout with the label for code 2 on the left (tag 2) and the
        // label for code 4 on the right (tag 4).
        if (_buttons == null || (_buttons.size != 1 && _buttons.size != 2)) {
            mSingleBtn.visibility = View.GONE
            mDoubleBtn.visibility = View.GONE
        } else {
            if (_buttons.size == 1) {
                mSingleBtn.visibility = View.VISIBLE
                mDoubleBtn.visibility = View.GONE
                // A code with no entry in mBtnParams gives null text, so the button appears blank.
                // A null code is tagged 0, and initBtnFunction ignores 0.
                mSingle.text = mBtnParams[_buttons[0]]
                mSingle.tag = _buttons[0] ?: 0
            } else {
                mSingleBtn.visibility = View.GONE
                mDoubleBtn.visibility = View.VISIBLE
                mDoubleLeft.text = mBtnParams[_buttons[0]]
                mDoubleRight.text = mBtnParams[_buttons[1]]
                mDoubleLeft.tag = _buttons[0] ?: 0
                mDoubleRight.tag = _buttons[1] ?: 0
            }
        }

        //为不同的按钮添加事件
        mSingle.setOnClickListener { initBtnFunction(mSingle.tag as? Int ?: 0) }
        mDoubleLeft.setOnClickListener { initBtnFunction(mDoubleLeft.tag as? Int ?: 0) }
        mDoubleRight.setOnClickListener { initBtnFunction(mDoubleRight.tag as? Int ?: 0) }
    }

    /**
     * Unknown codes, including 0 from an absent tag, do nothing.
     */
    private fun initBtnFunction(tag: Int) {
        when (tag) {
            1 -> updateProcedure()
            2 -> confirmOrder()
            3 -> contactShop()
            4 -> choosePayType()
            else -> {
            }
        }
    }

    /*更新订单流程*/
    private fun updateProcedure() {
        showProgress()
        // Sends the current floor number and whether it is the last floor. Absent values default
        // to 0 and false. On success the detail is reloaded to show the advanced step.
        UberApi.getInstance().create(OrderService::class.java).updateProcedure(mOrderId, mOrderDetailItem.floor?.floor ?: 0, mOrderDetailItem.is_last_floor ?: false).execute {
            onNext {
                hideProgress()
                if (it.isOk()) {
                    getOrderDetail()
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

    /*确认完成商家服务订单*/
    private fun confirmOrder() {
        showProgress()
        // Any response that arrives is shown through showSuccess with its message and triggers a
        // reload. Only a failed call reaches onError.
        UberApi.getInstance().create(OrderService::class.java).confirmOrder(mOrderId, mOrderDetailItem.floor?.floor ?: 0, mOrderDetailItem.is_last_floor ?: false).execute {
            onNext {
                hideProgress()
                showSuccess("", it.msg)
                getOrderDetail()
            }
            onError {
                hideProgress()
                showError("", it.message)
            }
        }
    }

    /*联系商家*/
    private fun contactShop() {
        // A null task_accid and an empty one both fail this check, so the chat opens only with a
        // non-empty account id.
        if (mOrderDetailItem.task_info?.task_accid.orEmpty().isEmpty()) {
            showError("", "未知的商户，，无法取得联系")
        } else {
            NimUIKit.startP2PSession(this, mOrderDetailItem.task_info?.task_accid ?: "")
        }
    }

    /*选择需要支付的方式*/
    private fun choosePayType() {
        // The chosen pay type goes straight to payOrder and, from there, to PayUtils.
        PayTypeSelection.show(this@OrderDetailActivity) {
            payOrder(it)
        }
    }

    /*开始支付*/
    private fun payOrder(payType: Int) {
        showProgress()
        UberApi.getInstance().create(OrderService::class.java).payOrder(mOrderId, mOrderDetailItem.floor?.floor ?: 0, payType).execute {
            onNext {
                hideProgress()
                if (it.isOk()) {
                    if (it.data == null) {
                        showError("", it.msg)
                    } else {
                        // When payment is needed and pay_content is present, the content goes to
                        // PayUtils with the chosen pay type. Otherwise only the server message is
                        // shown. The detail reloads whenever data came back, which happens before
                        // any external payment result arrives.
                        if (it.data!!.is_need_pay == 1) {
                            if (!it.data!!.pay_content.isNullOrEmpty()) {
                                PayUtils.getInstance(this@OrderDetailActivity)
                                        .pay(payType, it.data!!.pay_content!!)
                            } else {
                                showSuccess("", it.msg)
                            }
                        } else {
                            showSuccess("", it.msg)
                        }
                        getOrderDetail()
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

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters from both the pay observable and the pay listener list.
        ProxyFactory.getWXPayObservable().deleteObserver(this)
        PayListenerUtils.getInstance().removeListener(this)
    }

    companion object {
        const val ORDER_ID = "order_id"
        const val USER_TYPE = "user_type"
    }

    override fun update(o: Observable?, arg: Any?) {
        // A response is forwarded only when it comes from WXPayObservable, the loaded order's
        // floor has payment equal to 1, and the argument is a BaseResp. A null floor or a null
        // payment counts as 0.
        if (o is WXPayObservable && (mOrderDetailItem.floor?.payment ?: 0) == 1 && arg is BaseResp) {
            onResp(arg)
        }
    }

    override fun onResp(resp: BaseResp) {
        // Only WeChat pay responses are handled. errCode 0 is reported to PayListenerUtils as
        // success, -2 as cancel, and any other code as an error.
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == 0) {
                PayListenerUtils.getInstance().addSuccess()
            } else if (resp.errCode == -2) {
                PayListenerUtils.getInstance().addCancel()
            } else {
                PayListenerUtils.getInstance().addError()
            }
        }
    }

    override fun onReq(req: BaseReq?) {

    }

    /**
     * Success reloads the order so the steps and buttons reflect the payment. Error and cancel
     * only show a message.
     */
    override fun onPaySuccess() {
        showSuccess("", "支付成功")
        getOrderDetail()
    }

    override fun onPayError() {
        showError(null, "支付失败")
    }

    override fun onPayCancel() {
        showError(null, "支付取消")
    }

}
