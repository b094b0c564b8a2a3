/*
 * Lets a user reset a password by phone number: one button requests a verification code and
 * another submits the phone, code and new password. Both buttons read the same three input fields
 * and validate them locally before any request is made. Requests go through UberApi to
 * LoginService, and each response arrives in either onNext or onError. Both callbacks hide the
 * progress indicator and show a message.
 */
package com.milavex.module.login

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.uber.baselibrary.common.BaseActivity
import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.expansion.textStr
import com.uber.baselibrary.util.isPhone
import com.milavex.R
import com.milavex.http.UberApi
import com.milavex.http.service.LoginService

class ForgetActivity:BaseActivity(){

    private lateinit var mContact_back: ImageView
    private lateinit var mRegister_tel: EditText
    private lateinit var mRegister_verifyCode: EditText
    private lateinit var mRegister_password: EditText
    private lateinit var mForget_password: TextView
    private lateinit var mSendBtn:TextView
    /**
     * Minimum password length for a reset: a 7-character password is rejected and an 8-character
     * one is accepted.
     */
    private val max_len = 8
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget)

        mContact_back = findViewById(R.id.contact_back)
        mRegister_tel = findViewById(R.id.register_tel)
        mRegister_verifyCode = findViewById(R.id.register_verifyCode)
        mRegister_password = findViewById(R.id.register_password)
        mForget_password = findViewById(R.id.forget_password)
        mSendBtn = findViewById(R.id.sendCode)

        mContact_back.setOnClickListener {
            finish()
        }

        // Only a phone number that passes isPhone reaches sendCode; otherwise the phone error
        // string is shown.
        mSendBtn.setOnClickListener {
            showProgress()
            val isPhone = mRegister_tel.textStr.isPhone()
            if (!isPhone){
                hideProgress()
                showError("",getString(R.string.telephone_fail))
            }else{
                sendCode(mRegister_tel.textStr)
            }
        }

        // Checks run in order (phone, then non-empty code, then password length), and the first
        // failure shows its message and returns, so repass is only called when all three pass.
        mForget_password.setOnClickListener {
            val isPhone = mRegister_tel.textStr.isPhone()
            if (!isPhone){
                showError("",getString(R.string.telephone_fail))
                return@setOnClickListener
            }
            if (mRegister_verifyCode.textStr.isEmpty()){
                showError("","验证码未填写")
                return@setOnClickListener
            }
            if (mRegister_password.textStr.length < max_len){
                showError("","密码长度必须为8位以上")
                return@setOnClickListener
            }
            // Progress is shown only once validation has passed, and repass hides it in both its
            // success and error callbacks.
            showProgress()
            repass(mRegister_tel.textStr,mRegister_verifyCode.textStr,mRegister_password.textStr)
        }

    }

    /**
     * On a response with isOk, shows a success message and finishes the activity so the user
     * returns to the previous screen; otherwise the response's msg is shown.
     */
    fun repass(phone:String,captcha:String,pwd:String){
        UberApi.getInstance()
            .create(LoginService::class.java)
            .rePass(phone,captcha,pwd)
            .execute {
            onNext {
                hideProgress()
                when{
                    it.isOk ->{
                       showSuccess(msg = "密码重置成功！返回登入");
                        finish()
                    }
                    else -> showError(msg = it.msg)
                }
            }
            // Request failures land here instead of in onNext, and the throwable's message is
            // displayed.
            onError {
                hideProgress()
                showError(msg = it.message)
            }
        }
    }

    /**
     * Requests a verification code for the phone number, and the activity stays open whatever the
     * outcome so the code can be entered.
     */
    fun sendCode(phone:String){
        UberApi.getInstance()
            .create(LoginService::class.java)
        .sendUpdateCode(phone)
            .execute {
            onNext {
                hideProgress()
                when{
                    it.isOk ->  showSuccess(msg = "验证码发送成功");
                    else -> {
                        hideProgress()
                        showError(msg = it.msg)
                    }
                }
            }
            onError {
                hideProgress()
                showError(msg = it.message)
            }
        }
    }

}
