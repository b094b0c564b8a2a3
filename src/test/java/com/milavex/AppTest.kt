package com.milavex

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.provider.ContactsContract
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.milavex.oss.OssConfig
import com.tencent.mm.opensdk.modelbase.BaseResp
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

    /** The text of the app's last toast (its own toast layout or a plain one). */
    open fun toast(): String? = lastToast() ?: org.robolectric.shadows.ShadowToast.getTextOfLatestToast()?.toString()

    /** An intent as WeChat sends it to the app's entry activities, carrying [resp]. */
    fun wxIntent(activity: Class<*>, resp: BaseResp): Intent {
        val extras = Bundle()
        resp.toBundle(extras)
        val content = "weixin://resp"
        val sdk = 0x28000000
        return Intent(org.robolectric.RuntimeEnvironment.getApplication(), activity).putExtras(extras)
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_content", content)
            .putExtra("_mmessage_sdkVersion", sdk)
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, "com.tencent.mm"))
            .putExtra("_wxapi_command_type", resp.type)
    }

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

    /** Gives the phone these contacts (name to number) and imports them on the new-friends screen. */
    fun importPhoneBook(vararg contacts: Pair<String, String>): com.milavex.module.message.NewFriendActivity {
        PhoneBook.contacts = contacts.toList()
        org.robolectric.Robolectric.buildContentProvider(PhoneBook::class.java).create(ContactsContract.AUTHORITY)
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
            android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS)
        val screen = org.robolectric.Robolectric.buildActivity(com.milavex.module.message.NewFriendActivity::class.java,
            android.content.Intent().putExtra("account", "")).setup().get()
        idle()
        screen.findViewById<android.view.View>(R.id.importLocalData).performClick()
        idle()
        return screen
    }

    /** Stores the profile of the account with [token] as the app's logged-in user, the way the login screen stores it. */
    fun storeLogin(token: String) {
        val me = api("a/personal/detail", token).getAsJsonObject("data")
        com.milavex.http.UserUtils.saveUser(com.google.gson.Gson().fromJson(me, com.milavex.bean.myself.User::class.java))
        com.milavex.http.UserUtils.saveToken(token)
    }

    /** Lays a list out at a phone's width, so its rows exist as child views. */
    fun laidOut(list: androidx.recyclerview.widget.RecyclerView): androidx.recyclerview.widget.RecyclerView {
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
            android.view.View.MeasureSpec.makeMeasureSpec(20000, android.view.View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        return list
    }

    /** The texts of the rows a list shows, laid out at a phone's size. */
    fun rowTexts(list: androidx.recyclerview.widget.RecyclerView, id: Int): List<String> {
        laidOut(list)
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<android.widget.TextView>(id)?.text?.toString() }
    }

    /** A service of [who] (task type 11, price in fen); its id. */
    fun task(who: JsonObject, title: String, price: Int = 5000): Int =
        api("a/task/publish", who.get("token").asString, "title" to title, "info" to "$title 的介绍", "task_type_id" to 11,
            "is_interview" to 2, "type" to 2, "is_step" to 2, "price" to price, "pic" to "${base}h/img/beach.png")
            .getAsJsonObject("data").getAsJsonArray("data")[0].asJsonObject.get("id").asInt

    /** [buyer] orders [taskId] and pays from the wallet; the order id. */
    fun order(buyer: JsonObject, taskId: Int): Int {
        val token = buyer.get("token").asString
        api("a/order/put", token, "task_id" to taskId, "number" to 1, "type" to 3, "address" to "北京",
            "user_name" to "买家", "user_phone" to buyer.get("phone").asString)
        return api("a/order/myList", token, "pay_status" to 1, "is_user" to 1)
            .getAsJsonObject("data").getAsJsonArray("data")[0].asJsonObject.get("id").asInt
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

/** The phone's contacts as ContactsContract serves them to the address-book import: a name and one number each. */
class PhoneBook : ContentProvider() {
    companion object {
        var contacts = listOf<Pair<String, String>>()
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor =
        if (uri.pathSegments[0] == "contacts") {
            MatrixCursor(arrayOf(ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME)).apply {
                contacts.forEachIndexed { i, c -> addRow(arrayOf<Any>(i + 1, c.first)) }
            }
        } else {
            // the numbers of one contact: selection is "contact_id=<id>"
            MatrixCursor(arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER)).apply {
                addRow(arrayOf<Any>(contacts[selection!!.substringAfter('=').toInt() - 1].second))
            }
        }

    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}
