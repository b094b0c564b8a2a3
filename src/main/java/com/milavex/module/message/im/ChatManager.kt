/*
 * Sets up the NIM instant-messaging client and its UI kit at startup, and forces a fresh login
 * when the server ends the session. initNIM reads cached credentials through getIMLoginInfo and
 * hands them to NIMClient.init. A null result there lets the client start without logging in. Only
 * in the main process does it also start notifications, the UI kit and an online-status observer.
 * When the observer sees the session kicked or forbidden, reLogin logs out, wipes user data and
 * the activity stack, and opens the login screen with the status code.
 */
package com.milavex.module.message.im

import android.content.Context
import android.util.Log

import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.StatusCode
import com.netease.nimlib.sdk.auth.AuthService
import com.netease.nimlib.sdk.auth.AuthServiceObserver
import com.netease.nimlib.sdk.auth.LoginInfo
import com.netease.nimlib.sdk.util.NIMUtil
import com.uber.baselibrary.common.ActManager
import com.milavex.AppContext
import com.milavex.http.UserUtils
import com.milavex.module.login.RegisterOrLoginActivityBuilder
import com.milavex.options.NimSDKOptionConfig
import com.milavex.utils.LocalStorage

class ChatManager {

    companion object {

        /**
         * getIMLoginInfo runs inside NIMClient.init's arguments, so NimUIKit.setAccount is called
         * before NimUIKit.init further down.
         */
        fun initNIM(context: Context = AppContext) {
            //第一：默认使用缓存的登录态，这个是第一次登录后保存的
            NIMClient.init(context, getIMLoginInfo(), NimSDKOptionConfig.getSDKOptions())


            // 初始化位置
            NimUIKit.setLocationProvider(NimDemoLocationProvider())

            // 以下逻辑只在主进程初始化时执行
            if (NIMUtil.isMainProcess(context)) {
                // 初始化消息提醒
                SessionHelper.init()

                // 开启监听通知
                NIMClient.toggleNotification(true)

                // 初始化UIKit模块
                NimUIKit.init(context)

                // The true argument registers the observer. It is only added in the main process,
                // so reLogin is only triggered from there.
                NIMClient.getService(AuthServiceObserver::class.java).observeOnlineStatus(object : Observer<StatusCode> {

                    override fun onEvent(code: StatusCode?) {
                        // 状态变化
                        if (code != null) {
                            when (code) {
                                StatusCode.LOGINING ->
                                    Log.d("WJY", "正在登录中")
                                StatusCode.LOGINED ->
                                    Log.d("WJY", "已成功登录")
                                StatusCode.CONNECTING ->
                                    Log.d("WJY", "正在连接服务器")
                                StatusCode.SYNCING ->
                                    Log.d("WJY", "正在同步数据")
                                // All three codes share one path. Any of them clears the session
                                // and sends the user back to login.
                                StatusCode.KICKOUT,
                                StatusCode.KICK_BY_OTHER_CLIENT,
                                StatusCode.FORBIDDEN -> {
                                    Log.d("WJY", "被其他端的登录踢掉")
                                    // The numeric value of the status code goes to the login
                                    // screen, so it can tell which of the three cases happened.
                                    reLogin(code.value)
                                }
                                StatusCode.NET_BROKEN ->
                                    Log.d("WJY", "网络连接已断开")
                                StatusCode.VER_ERROR ->
                                    Log.d("WJY", "客户端版本错误")
                                StatusCode.PWD_ERROR ->
                                    Log.d("WJY", "用户名或密码错误")
                                StatusCode.UNLOGIN ->
                                    Log.d("WJY", "未登录/登录失败")
                                else -> Log.d("WJY", "未知错误")
                            }
                        } else {
                            Log.d("WJY", "未知错误")
                        }
                    }
                }, true)
            }
        }

        /**
         * 重新登录 IM
         */
        fun reLogin(statusCode: Int) {
            //注销IM
            iMLogout()
            //把本地的数据清除了
            UserUtils.clear()
            //清除所有的activity 堆栈
            ActManager.getInstance().clearActivity()

            // AppContext is used because the activity stack was just cleared and no activity is
            // left to start from.
            RegisterOrLoginActivityBuilder.builder().IMStatusCode(statusCode).start(AppContext)
        }


        /**
         * 系统小助手
         */
        const val System_Assistant = "9cfe04c9da8061c5"
        /**
         * 任务小助手
         */
        const val Task_Assistant = "46afe495fe5542fd"
        /**
         * 猪猪好友
         */
        const val MyGood_Friend = "8f485824b8f12330"


        /**
         * 获取 网易云 IM 登录需要的账户密码
         */
        private fun getIMLoginInfo(): LoginInfo? {
            val imAccount = LocalStorage.takeOutNimAccount()
            val imToken = LocalStorage.takeOutNimToken()
            // If either value is missing or empty, no LoginInfo is built and the UI kit account is
            // not set.
            if (imAccount.isNullOrEmpty() || imToken.isNullOrEmpty()) {
                return null
            }
            // 设置账号
            NimUIKit.setAccount(imAccount)
            return LoginInfo(imAccount, imToken)
        }

        /**
         * 注销IM
         */
        private fun iMLogout() {
            // Stored credentials are cleared before logout, so the next initNIM finds none and
            // starts logged out.
            LocalStorage.saveNIMUserInfo(null, null)
            //退出登陆
            NIMClient.getService(AuthService::class.java).logout()
        }
    }
}
