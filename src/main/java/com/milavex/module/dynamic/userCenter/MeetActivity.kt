/*
 * Collects a phone number, a meeting time, an address and a message for meeting the User passed in
 * the intent, and hands them to the presenter's doMeet. onCreate reads that User, registers this
 * activity with the WeChat pay observable, the pay listener registry and the WeChat API, asks for
 * the permissions, then fills the profile header and wires two click targets. onClick either opens
 * a date-time picker that stores the chosen Date in meetDate, or checks the inputs and submits
 * them. onDestroy undoes both registrations made in onCreate.
 */
package com.milavex.module.dynamic.userCenter

import android.Manifest
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.lxj.androidktx.core.toDateString
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.uber.baselibrary.expansion.getTextStr
import com.uber.baselibrary.expansion.loadUrl
import com.uber.baselibrary.mvp.BaseMVPActivity
import com.uber.baselibrary.util.SetStatusBarColor
import com.uber.baselibrary.util.closeInput
import com.milavex.ProxyFactory
import com.milavex.R
import com.milavex.UberApp
import com.milavex.bean.myself.User
import com.milavex.module.myself.WXPayObservable
import com.milavex.presenter.dynamic.user_center.MeetPresenter
import com.milavex.utils.PayListenerUtils
import com.milavex.utils.PayResultListener

import de.hdodenhof.circleimageview.CircleImageView

import java.util.Date
import java.util.Observable
import java.util.Observer

/**
 * Intent extra key under which callers must put a Serializable User; onCreate casts it with a
 * plain as User, so a missing or different extra throws there.
 */
const val MEET_USER = "meet_user"

class MeetActivity : BaseMVPActivity<MeetPresenter>(),
    Observer,
    IWXAPIEventHandler,
    PayResultListener,
    View.OnClickListener {

    private val permissions = arrayOf(
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    lateinit var user: User
    /**
     * Stays null until the picker reports a choice, and onClick refuses to submit while it is
     * null.
     */
    private var meetDate: Date? = null

    /**
     * update forwards WeChat pay responses to onResp only when this is 1; it starts at 2.
     */
    var payType = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_meet)
        SetStatusBarColor(this, R.color.white)
        initToolbar(true, "立即约见")

        // Paired with deleteObserver in onDestroy, so the shared observable does not keep calling
        // a destroyed activity.
        ProxyFactory.getWXPayObservable().addObserver(this)
        user = intent.getSerializableExtra(MEET_USER) as User
        // Passes this activity as the handler, so the WeChat SDK routes any request or response in
        // the intent to onReq or onResp.
        UberApp.wxapi.handleIntent(intent, this)
        PayListenerUtils.getInstance().addListener(this)

        requestUberPermissions(*permissions, granted = {}, denied = {
            showError(msg = "拒绝此权限将无法使用支付宝支付")
        })

        initData()
        initListener()
    }

    @SuppressLint("SetTextI18n")
    private fun initData() {
        findViewById<TextView>(R.id.userName).text = user.name
        findViewById<TextView>(R.id.userJob).text = user.profession_name
        // A null picture becomes an empty URL, and the placeholder avatar is shown instead.
        findViewById<CircleImageView>(R.id.userAvatar).loadUrl(user.pic ?: "", placeholder = R.mipmap.icon_default_avatar)
        // A null fan count is shown as 0, e.g. "0 粉丝".
        findViewById<TextView>(R.id.fansNum).text = "${user.fans_number ?: 0} 粉丝"
        // Only sex == 1 selects the men icon; every other value, null included, selects the women
        // icon.
        findViewById<ImageView>(R.id.userGender).setImageResource(if (user.sex == 1) R.mipmap.icon_men else R.mipmap.icon_women)
    }

    private fun initListener() {
        findViewById<LinearLayout>(R.id.meetTimeLayout).setOnClickListener(this)
        findViewById<TextView>(R.id.meetNow).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.meetTimeLayout) {
            // Closes the input on the phone field before the picker opens over the form.
            closeInput(this, findViewById<EditText>(R.id.myPhoneEdit))

            TimePickerBuilder(this, OnTimeSelectListener { date, v ->
                meetDate = date
                // Formats the picked date's epoch millis with a year-month-day hour:minute
                // pattern, so seconds never show.
                findViewById<AppCompatTextView>(R.id.meetTime).text = date.time.toDateString("yyyy年MM月dd日 HH:mm")
            }).apply {
                // Six flags for year, month, day, hour, minute and second; only the seconds wheel
                // is hidden.
                setType(booleanArrayOf(true, true, true, true, true, false))//分别对应年月日时分秒
                isCyclic(false)//是否循环滚动
            }
                .build()
                .show()
        } else if (v?.id == R.id.meetNow) {
            val phone = findViewById<EditText>(R.id.myPhoneEdit)
            // Checks run in the order phone, time, address, message; the first one that fails
            // shows its error and returns without calling the presenter.
            if (phone.getTextStr().isEmpty()) {
                showError(msg = "请填写您的联系电话")
                return
            }
            if (meetDate == null) {
                showError(msg = "请选择约见时间")
                return
            }
            val address = findViewById<AppCompatEditText>(R.id.meetAddressEdit)
            if (address.getTextStr().isEmpty()) {
                showError(msg = "请填写约见地址")
                return
            }
            val comments = findViewById<AppCompatEditText>(R.id.leaveCommentsEdit)
            if (comments.getTextStr().isEmpty()) {
                showError(msg = "请填写留言")
                return
            }
            // meetDate cannot be null here because of the earlier return; its time is sent as
            // epoch milliseconds along with the trimmed-in-place field texts.
            presenter.doMeet(meetDate!!.time, user.id, address.getTextStr(), phone.getTextStr(), comments.getTextStr())
        }
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp?) {
    }

    override fun update(o: Observable?, arg: Any?) {
        // Ignores notifications from other observables and any argument that is not a BaseResp.
        if (o is WXPayObservable && payType == 1 && arg is BaseResp) onResp(arg)
    }

    override fun onPaySuccess() {

    }

    override fun onPayError() {
        showError(msg = "支付失败")
    }

    override fun onPayCancel() {
        showError(msg = "支付取消")
    }

    /**
     * Removes both registrations made in onCreate, so neither the observable nor PayListenerUtils
     * keeps a reference to this activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        ProxyFactory.getWXPayObservable().deleteObserver(this)
        PayListenerUtils.getInstance().removeListener(this)
    }
}
