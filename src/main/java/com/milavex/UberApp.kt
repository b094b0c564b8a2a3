/*
 * Starts app-wide libraries when the process starts and keeps the Application and a WeChat API
 * handle for later use. The companion's init runs when the class loads, before onCreate, so every
 * SmartRefreshLayout gets its default header and footer. wxapi is set only in onCreate, through
 * register.
 */
package com.milavex

import android.app.Application
import android.content.Context
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import com.bennyhuo.tieguanyin.runtime.Tieguanyin
import com.lxj.androidktx.AndroidKtxConfig
import com.scwang.smartrefresh.header.WaterDropHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.milavex.module.message.im.ChatManager

lateinit var INSTANCE: Application

class UberApp : MultiDexApplication() {

    companion object {

        /**
         * Readable from anywhere but set only by register; because it is lateinit, reading it
         * before onCreate throws.
         */
        lateinit var wxapi: IWXAPI
            private set

        init {
            // The header and footer creators both tint the layout with colorPrimary before
            // returning the view.
            SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout ->
                layout.setPrimaryColorsId(R.color.colorPrimary)
                WaterDropHeader(context)
            }
            SmartRefreshLayout.setDefaultRefreshFooterCreator { context, layout ->
                layout.setPrimaryColorsId(R.color.colorPrimary)
                ClassicsFooter(context)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        INSTANCE = this
        AndroidKtxConfig.init(this)
        Tieguanyin.init(this)
        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false)
        ChatManager.initNIM()
        register()
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    private fun register() {
        wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false)
        wxapi.registerApp("YOUR_WX_APP_ID")
    }
}
