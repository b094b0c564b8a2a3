/*
 * Builds one shared Retrofit client and hands out service implementations through create(). Each
 * request passes first through a body-logging interceptor and then through one that adds the
 * stored token, logs the headers with the token masked, and parses the response as a Payload. If
 * that payload asks for a new login, reLogin() wipes the saved session and opens the login screen.
 * The response still goes back to the caller, with its body rebuilt.
 */
package com.milavex.http

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.auth.AuthService
import com.uber.baselibrary.common.ActManager
import com.milavex.AppContext
import com.milavex.module.login.RegisterOrLoginActivityBuilder
import com.milavex.utils.LocalStorage
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import org.jetbrains.anko.warn
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import java.io.IOException
import java.util.concurrent.TimeUnit

class UberApi private constructor(): AnkoLogger {
    private val retrofit: Retrofit
    companion object {
        private object SingletonHolder {
            val holder = UberApi()
        }
        /**
         * Set when the companion loads, which creates SingletonHolder's single UberApi;
         * getInstance() returns that same object.
         */
        @JvmField val instance = SingletonHolder.holder
        fun getInstance() = instance
    }

    /**
     * Logging is added before the header interceptor, so the logged request lacks the
     * authorization and Content-Type headers. The Scalars converter comes before Gson, so String
     * and primitive return types get the raw body.
     */
    init {

        //1.创建Retrofit对象
        val client = RetrofitUrlManager.getInstance().with(OkHttpClient.Builder())
                .addInterceptor(initLogInterceptor())
                .addInterceptor(initInterceptor())
                .readTimeout(15, TimeUnit.SECONDS)
                .connectTimeout(15, TimeUnit.SECONDS)
                .build()

        val gson = GsonBuilder().setLenient().create()
        retrofit = Retrofit.Builder()
                .baseUrl("http://api.example/")
                .addConverterFactory(ScalarsConverterFactory.create())//解析网络数据类型对应需要的类型
                .addConverterFactory(GsonConverterFactory.create(gson))//解析网络数据类型对应模型类
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())//Retrofit2_rxjava解析
                .client(client)
                .build()
    }

    //拦截器
    private fun initLogInterceptor(): Interceptor {

        val interceptor = HttpLoggingInterceptor()
        interceptor.level = HttpLoggingInterceptor.Level.BODY//log日志级别
        return interceptor
    }

    private fun initInterceptor(): Interceptor {
        return object : Interceptor {
            @kotlin.Throws(IOException::class)
            override fun intercept(chain: Interceptor.Chain): Response {
                val builder = chain.request().newBuilder()
                val token = UserUtils.getToken()

                // A non-null token, even an empty one, is sent trimmed; with no token, neither
                // header is added.
                if (token != null) {
                    info { "authorization:***" }
                    builder
                            .addHeader("authorization", token.trim())
                            .addHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8")
                }

                val request = builder.build()

                val headers = request.headers()
                val set = headers.names()

                for (s in set) {
                    // Header names are matched ignoring case, so any spelling of authorization is
                    // logged as ***.
                    val value = if (s.equals("authorization", ignoreCase = true)) "***" else headers.get(s)
                    warn { " http header name:$s===>value:$value" }
                }
                val response = chain.proceed(request)
                val mediaType = response.body()!!.contentType()
                // string() consumes the stream, so a new body with the same text and media type is
                // built before returning; without it the caller would get a spent body.
                val body = response.body()!!.string()
                try {
                    // Bodies that are not Payload JSON throw here and are only printed; the
                    // response is still returned.
                    val payload = Gson().fromJson<Payload<Any>>(body, PayloadTypeToken().type)
                    if (payload.reLogin) {
                        reLogin()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                return response.newBuilder().body(okhttp3.ResponseBody.create(mediaType, body)).build()
            }
        }
    }

    /**
     * Clears the saved IM info, the IM login, the stored user and token, and the open activities
     * before starting the login screen, so later requests carry no authorization header.
     */
    private fun reLogin() {
        LocalStorage.saveNIMUserInfo(null, null)
        NIMClient.getService(AuthService::class.java).logout()
        UserUtils.clear()
        ActManager.instance.clearActivity()
        RegisterOrLoginActivityBuilder.builder().start(AppContext)
    }

    fun <T> create(service: Class<T>): T {
        return retrofit.create(service)
    }
}
