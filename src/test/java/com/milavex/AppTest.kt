package com.milavex

import android.os.Looper
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.milavex.oss.OssConfig
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.Server
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Base of the app's tests: the backend stand-in runs in-process on a free port, and the app is
 * pointed at it through its settings (RetrofitUrlManager's base URL, OssConfig). Network calls
 * that the app makes on the io scheduler run at once on the test thread; their results reach the
 * main looper, which [idle] drains.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        val server: Server by lazy { Server.start(0) }
        val base: String get() = "http://127.0.0.1:${server.port()}/"
    }

    @Before
    fun pointAppAtServer() {
        RetrofitUrlManager.getInstance().setGlobalDomain(base)
        OssConfig.STS_SERVER_URL = base + "sts"
        OssConfig.OSS_ENDPOINT = "http://127.0.0.1:${server.port()}"
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        com.milavex.http.UserUtils.clear()
        // AppContext is a process-wide object built on the first Application; Robolectric makes a
        // new Application for each test, so it is pointed at the current one, as in a real process.
        android.content.ContextWrapper::class.java.getDeclaredField("mBase").apply { isAccessible = true }
            .set(AppContext, org.robolectric.RuntimeEnvironment.getApplication())
    }

    @After
    fun resetRx() = RxJavaPlugins.reset()

    /** Runs what is waiting on the main looper, until [done] holds or [timeoutMs] passes. */
    fun idle(timeoutMs: Long = 3000, done: () -> Boolean = { true }): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            if (System.currentTimeMillis() > end) return false
            Thread.sleep(20)
        }
    }

    /** Text of the app's latest custom toast (BaseActivity.showSuccess/showError). */
    fun lastToast(): String? = org.robolectric.shadows.ShadowToast.getLatestToast()
        ?.view?.findViewById<android.widget.TextView>(R.id.toast_tv)?.text?.toString()

    /** Logs [phone] in the way the app does after a login: user and token stored. */
    fun loginApp(phone: String, name: String = "用户$phone"): JsonObject {
        val data = account(phone, name)
        val token = data.get("token").asString
        val user = api("a/personal/detail", token).getAsJsonObject("data")
        user.addProperty("token", token)
        com.milavex.http.UserUtils.saveUser(com.google.gson.Gson().fromJson(user, com.milavex.bean.myself.User::class.java))
        com.milavex.http.UserUtils.saveToken(token)
        return user
    }

    /** Calls the backend directly (form POST), as another user or to set up data. */
    fun api(path: String, token: String?, vararg fields: Pair<String, Any?>): JsonObject {
        val conn = URL(base + path).openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        token?.let { conn.setRequestProperty("authorization", it) }
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        val body = fields.filter { it.second != null }
            .joinToString("&") { "${it.first}=${URLEncoder.encode(it.second.toString(), "UTF-8")}" }
        conn.outputStream.use { it.write(body.toByteArray()) }
        return JsonParser.parseString(conn.inputStream.bufferedReader().readText()).asJsonObject
    }

    /** Registers (or logs in) a phone through the backend and returns the login answer's data. */
    fun account(phone: String, name: String? = null): JsonObject {
        api("a/api/sendCode", null, "phoneNumber" to phone)
        val data = api("a/api/login", null, "phone" to phone, "captcha" to server.pendingCode(phone)).getAsJsonObject("data")
        if (name != null) {
            api("a/user/update", data.get("token").asString, "profession_id" to 1001, "industry_id" to 101,
                "sex" to 1, "name" to name, "nickname" to name, "professions" to "")
        }
        return data
    }
}
