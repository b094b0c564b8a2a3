/*
 * Drives login for the RegisterOrLoginActivity view: each method builds a LoginService from
 * UberApi.instance, sends one request and passes the outcome back to the view through the onNext
 * and onError handlers of execute. Code login and password login handle results the same way and
 * hand the returned data on success. Sending a verification code reports only success or failure.
 */
package com.milavex.presenter.login

import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.mvp.BasePresenter
import com.milavex.http.UberApi
import com.milavex.http.service.LoginService
import com.milavex.module.login.RegisterOrLoginActivity

class LoginPresenter:BasePresenter<RegisterOrLoginActivity>() {
    fun login(phone: String, captcha:String){
        UberApi.instance.create(LoginService::class.java)
            .login(phone,captcha)
            .execute {
                onNext {
                    if (it.isOk()) {
                        // A response that passes isOk but carries null data still counts as a
                        // failure, with a fixed message.
                        it.data?.let {
                            view.loginSuccess(it)
                        }?:run{
                            view.loginFail("登录失败")
                        }
                    }else{
                        view.loginFail(it.msg)
                    }
                }
                // Transport or parsing errors pass the throwable's message, which Kotlin types as
                // nullable, to loginFail.
                onError {
                    view.loginFail(it.message)
                }
            }
    }
    /**
     * Success here only signals that a code was sent, and no response data is read.
     */
    fun sendVerifyCode(phone: String){
        UberApi.instance.create(LoginService::class.java)
            .sendCode(phone)
            .execute{
                onNext {
                    if (it.isOk()) {
                        view.codeSuccess()
                    }else{
                        view.codeFail(it.msg)
                    }
                }
                onError {
                    view.codeFail(it.message)
                }
            }
    }

    fun pwdLogin(phone: String, pwd:String){
        UberApi.instance.create(LoginService::class.java)
            .passlogin(phone,pwd)
            .execute {
                onNext {
                    if (it.isOk()) {
                        it.data?.let {
                            view.loginSuccess(it)
                        }?:run{
                            view.loginFail("登录失败")
                        }
                    }else{
                        view.loginFail(it.msg)
                    }
                }
                onError {
                    view.loginFail(it.message)
                }
            }
    }
}
