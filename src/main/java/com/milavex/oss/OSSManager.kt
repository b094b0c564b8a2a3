/*
 * Holds the single Alibaba OSS client and the OssService built on it, with both client builds
 * sharing the ClientConfiguration prepared in init. createOSSCline signs each request locally with
 * a given key pair. createDefaultToken instead takes its credentials from an STS server. Each runs
 * on GlobalScope and assigns oss and ossService only when its coroutine runs, and a later call
 * replaces the earlier client.
 */
package com.milavex.oss

import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.OSSLog
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken
import com.alibaba.sdk.android.oss.common.utils.IOUtils
import com.alibaba.sdk.android.oss.common.utils.OSSUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.milavex.AppContext
import com.milavex.bean.OSSToken

import java.net.HttpURLConnection
import java.net.URL

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object OSSManager {
    private lateinit var oss: OSS
    lateinit var ossService: OssService
        /**
         * Renames the JVM getter so it does not clash with the explicit getOssService function
         * below. Reading it before a create call's coroutine has run throws
         * UninitializedPropertyAccessException.
         */
        @JvmName("ossService") get
    fun getOssService(): OssService = ossService
    private var conf = ClientConfiguration()  // 其中 conf 为ClientConfiguration类的实例，可以配置参数，若不修改调用默认构造函数生成实例即可。
    init {
        conf.connectionTimeout = 15 * 1000 // 连接超时
        conf.socketTimeout = 15 * 1000 // socket超时
        conf.maxConcurrentRequest = 5 // 最大并发请求数
        conf.maxErrorRetry = 2 // 失败后最大重试次数
        OSSLog.enableLog() // 开启日志
    }

    fun createOSSCline(accessKeyId: String, accessKeySecret: String) {
        GlobalScope.launch {
            val signerProvider = object : OSSCustomSignerCredentialProvider() {
                // Called by the SDK with the content to sign, and it uses the key pair captured
                // from the method arguments.
                override fun signContent(content: String?): String {
                    // 在本地使用AccessKey加签
                    return OSSUtils.sign(accessKeyId, accessKeySecret, content)
                }
            }
            oss = OSSClient(AppContext, OssConfig.OSS_ENDPOINT, signerProvider, conf)
            ossService = OssService(oss, OssConfig.BUCKET_NAME)
        }
    }

    // 通过STS服务器获取Federation Token进行鉴权
    fun createDefaultToken() {
        GlobalScope.launch {
            val defaultFederation = object : OSSFederationCredentialProvider() {
                // The HTTP request and the Gson parsing run here, each time the SDK asks for a
                // token, not when the client is built. The OSSToken fields map one to one onto the
                // federation token.
                override fun getFederationToken(): OSSFederationToken {
                    val url = URL(OssConfig.STS_SERVER_URL)
                    val conn: HttpURLConnection = url.openConnection() as HttpURLConnection
                    val response: String = IOUtils.readStreamAsString(conn.inputStream, "utf-8")
                    val ossToken = Gson().fromJson<OSSToken>(response, object : TypeToken<OSSToken>() {}.type)
                    return OSSFederationToken(ossToken.AccessKeyId,
                        ossToken.AccessKeySecret, ossToken.SecurityToken, ossToken.Expiration)
                }
            }
            oss = OSSClient(AppContext, OssConfig.OSS_ENDPOINT, defaultFederation, conf)
            ossService = OssService(oss, OssConfig.BUCKET_NAME)
        }
    }

}
