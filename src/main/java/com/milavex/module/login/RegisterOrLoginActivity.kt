/*
 * Drives a phone-number sign-in screen that logs in with either an SMS verification code or a
 * password, switched by a swap button. Click handlers check the input, show a progress indicator
 * and call the LoginPresenter, while the public result methods hide that indicator and show a
 * message. Sending a code starts a 60-second countdown run by AllowCodeTimeHandler messages, which
 * share allowCode and delayTime with the send button's handler. On login success the user and
 * token are stored, an IM login is started, and after one second the screen routes onward and
 * finishes.
 */
package com.milavex.module.login

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.bennyhuo.tieguanyin.annotations.Builder
import com.bennyhuo.tieguanyin.annotations.Optional
import com.lxj.androidktx.core.gone
import com.lxj.androidktx.core.postDelay
import com.lxj.androidktx.core.visible
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.StatusCode
import com.netease.nimlib.sdk.auth.LoginInfo
import com.uber.baselibrary.expansion.getTextStr
import com.uber.baselibrary.expansion.ifNotNull
import com.uber.baselibrary.mvp.BaseMVPActivity
import com.uber.baselibrary.util.SetStatusBarColor
import com.uber.baselibrary.util.isPhone
import com.milavex.MainActivityBuilder
import com.milavex.R
import com.milavex.bean.myself.User
import com.milavex.http.UserUtils
import com.milavex.presenter.login.LoginPresenter
import com.milavex.utils.LocalStorage
import com.milavex.utils.UIHandler

@Builder
class RegisterOrLoginActivity : BaseMVPActivity<LoginPresenter>() {
    private lateinit var mRegisterTel: EditText
    private lateinit var mRegisterVerifyCode: EditText
    private lateinit var mRegisterPass: EditText
    private lateinit var mSendCodeBtn: TextView
    private lateinit var mLoginBtn: TextView
    private lateinit var mSwap_btn: TextView
    private lateinit var mLl_code: LinearLayout
    private lateinit var mLl_pass: LinearLayout
    private lateinit var mFotgetPass: TextView

    /**
     * Chooses what the login button submits: false sends the verification code, true sends the
     * password. Only the swap button changes it.
     */
    private var isPasswordLogin = false

    /**
     * Optional launch parameter for the generated builder; it defaults to the value of
     * StatusCode.INVALID when the caller leaves it out.
     */
    @Optional
    var IMStatusCode : Int = StatusCode.INVALID.value

    /**
     * False while the resend countdown runs, so the send button refuses a new request until the
     * handler sets it back to true.
     */
    private var allowCode = true
    /**
     * Seconds left before a new code may be requested, shown in the wait message. The handler
     * lowers it on each tick and puts it back to 60 when the countdown ends.
     */
    private var delayTime = 60


    private val WHAT_TIME_CODE = 3001
    private val allowHandler = AllowCodeTimeHandler(this)
    /**
     * Runs the countdown as a chain of messages, each carrying the seconds left in arg1 and
     * posting the next one a second later. Example: the first message has arg1 = 60, so the button
     * shows 60 and the field becomes 59. When arg1 = 1 the next value would be 0, so no message is
     * posted; allowCode is set to true and the button text goes back to its default.
     */
    inner class AllowCodeTimeHandler(activity: RegisterOrLoginActivity) : UIHandler<RegisterOrLoginActivity>(activity) {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            val activity = ref!!.get()
            when (msg!!.what) {
                WHAT_TIME_CODE -> {
                    val delayTime = msg.arg1
                    activity!!.findViewById<TextView>(R.id.sendCode)
                            .text = getString(R.string.next_sendCodeTime) + delayTime + "秒"
                    this@RegisterOrLoginActivity.delayTime = delayTime - 1
                    if (delayTime - 1 > 0) {
                        val msg = Message.obtain()
                        msg.what = WHAT_TIME_CODE
                        msg.arg1 = delayTime - 1
                        sendMessageDelayed(msg, 1000)
                    } else {
                        allowCode = true
                        this@RegisterOrLoginActivity.delayTime = 60
                        activity.findViewById<TextView>(R.id.sendCode)
                                .text = getString(R.string.sendVerifyCode)
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_login)
        SetStatusBarColor(this, R.color.white)
        mRegisterTel = findViewById(R.id.register_tel)
        mSwap_btn = findViewById(R.id.swap_btn)
        mRegisterVerifyCode = findViewById(R.id.register_verifyCode)
        mRegisterPass = findViewById(R.id.register_password)
        mSendCodeBtn = findViewById(R.id.sendCode)
        mLoginBtn = findViewById(R.id.register_login)
        mLl_code = findViewById(R.id.ll_code)
        mLl_pass = findViewById(R.id.ll_password)
        mFotgetPass = findViewById(R.id.forget_password)

        // Checks run in order: an active countdown is refused first, with the seconds left, and
        // then a bad phone number is refused.
        mSendCodeBtn.setOnClickListener {
            if (!allowCode) {
                showError(null, "请${delayTime}秒后获取验证码")
                return@setOnClickListener
            }
            if (!isCorrectTel()) {
                showError("", getString(R.string.telephone_fail))
                return@setOnClickListener
            }
            showProgress()
            // The countdown starts before the code request returns, and codeFail does not stop it.
            allowCode = false
            val msg = Message.obtain()
            msg.what = WHAT_TIME_CODE
            msg.arg1 = delayTime
            allowHandler.sendMessage(msg)
            presenter.sendVerifyCode(mRegisterTel.getTextStr())
        }

        // The verification code is not length-checked here; only the phone number and the
        // agreement checkbox are checked before the request.
        mLoginBtn.setOnClickListener {
            if (!isCorrectTel()) {
                showError("", getString(R.string.telephone_fail))
                return@setOnClickListener
            }
            // Login is blocked until the user ticks the agreement checkbox.
            if (!findViewById<CheckBox>(R.id.checkbox).isChecked) {
                showError("", getString(R.string.private_fail))
                return@setOnClickListener
            }
            showProgress()
            if (isPasswordLogin) {
                presenter.pwdLogin(mRegisterTel.getTextStr(), mRegisterPass.getTextStr())
            } else {
                presenter.login(mRegisterTel.getTextStr(), mRegisterVerifyCode.getTextStr())
            }
        }


        mFotgetPass.setOnClickListener {
            startActivity(Intent(this@RegisterOrLoginActivity, ForgetActivity::class.java))
        }
        // Toggles between the two modes by showing one input row and hiding the other. The hidden
        // field is cleared, so switching back shows it empty, and the button text names the mode
        // it would switch to.
        mSwap_btn.setOnClickListener {
            if (isPasswordLogin) {
                isPasswordLogin = false
                mLl_code.visible()
                mLl_pass.gone()

                mRegisterPass.gone()
                mRegisterPass.setText("")
                mRegisterVerifyCode.visible()
                mSwap_btn.text="切换密码登录"
            } else {
                isPasswordLogin = true
                mLl_code.gone()
                mLl_pass.visible()

                mRegisterPass.visible()
                mRegisterVerifyCode.gone()
                mRegisterVerifyCode.setText("")
                mSwap_btn.text="切换验证码登录"
            }
        }

        // Span offsets index this exact string: 10 to 16 covers the privacy-agreement phrase after
        // the space, and 20 to the end covers the service-agreement phrase after the line break.
        // Editing the text means moving these offsets.
        var string = SpannableString("我已详细阅读并同意 能人隐私协议 \n和 能人服务协议")
        // Opens the privacy agreement page in whatever app handles a VIEW intent for that address,
        // and draws the phrase in the primary color with an underline.
        string.setSpan(object : ClickableSpan() {

            override fun onClick(widget: View) {
                val intent = Intent();
                intent.action = "android.intent.action.VIEW";
                val content_uri = Uri.parse("http://portal.example/h/html/secret");
                intent.data = content_uri;
                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = resources.getColor(R.color.colorPrimary);  //设置文字颜色
                ds.isUnderlineText = true;  // 设置下划线
            }

        }, 10, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Same link behaviour as the first span, but it opens the service agreement page.
        string.setSpan(object : ClickableSpan() {

            override fun onClick(widget: View) {
                val intent = Intent();
                intent.action = "android.intent.action.VIEW";
                val content_uri = Uri.parse("http://portal.example/h/html/protocol");
                intent.data = content_uri;
                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = resources.getColor(R.color.colorPrimary);  //设置文字颜色
                ds.isUnderlineText = true;  // 设置下划线
            }

        }, 20, string.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.privateAgree).text = string
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans, and
        // the links would not respond.
        findViewById<TextView>(R.id.privateAgree).setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Validity is decided by the isPhone extension on the field's current text.
     */
    private fun isCorrectTel() = mRegisterTel.text.toString().isPhone()
    private fun isCorrectVerifyCode() = mRegisterVerifyCode.text.toString().length == 4

    //发送验证码成功
    fun codeSuccess() {
        hideProgress()
        showSuccess(null, "发送成功")
    }

    //密码登录成功
    fun passSuccess() {
        hideProgress()
        showSuccess(null, "登录成功")
    }

    //发送验证码失败
    fun codeFail(errorMsg: String?) {
        hideProgress()
        showError(null, errorMsg)
    }

    /**
     * Stores the user and token before anything else, so they are saved even if the IM login that
     * follows fails.
     */
    fun loginSuccess(user: User) {
        UserUtils.saveUser(user)
        UserUtils.saveToken(user.token)
        // Gives accid and imtoken to ifNotNull, whose block receives them as the non-null strings
        // IMLogin needs. The IM login runs asynchronously, and navigation below does not wait for
        // it.
        ifNotNull(user.accid, user.imtoken) { accid, token -> IMLogin(accid, token) }
        hideProgress()
        showSuccess(null, "登录成功")
        // The one-second delay leaves the success message on screen before the activity moves on.
        postDelay(1000) {
            // create_user 1 opens RegisterActivity and 2 opens the main screen. Any other value
            // opens nothing, but the activity still finishes.
            when {
                user.create_user == 1 -> Intent(this, RegisterActivity::class.java).apply {
                    startActivity(this)
                }
                user.create_user == 2 -> MainActivityBuilder.builder().start(this@RegisterOrLoginActivity)
            }
            finish()
        }
    }

    fun loginFail(errorMsg: String?) {
        hideProgress()
        showError(null, errorMsg)
    }

    private fun IMLogin(account: String, token: String) {
        // The IM callbacks only report results: on success the account and token are saved to
        // local storage, and failures show an error message without touching the saved user.
        NimUIKit.login(LoginInfo(account, token), object : RequestCallback<LoginInfo?> {
            override fun onSuccess(param: LoginInfo?) {
                LocalStorage.saveNIMUserInfo(param?.account, param?.token)
            }

            override fun onFailed(code: Int) {
                // Failure codes 302 and 404 map to the wrong account or password message; every
                // other code gets the general failure message.
                if (code == 302 || code == 404) {
                    showError(msg = "帐号或密码错误")
                } else {
                    showError(msg = "登录失败")
                }
            }

            override fun onException(exception: Throwable?) {
                showError(msg = "登录失败")
            }
        })
    }

    fun passError(msg: String?) {
        hideProgress()
        showError(null, msg)
    }

    override fun onDestroy() {
        // Clearing pending messages stops a countdown tick from reaching this activity's views
        // after it is destroyed.
        allowHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

}
