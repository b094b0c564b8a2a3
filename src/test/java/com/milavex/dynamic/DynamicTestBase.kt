package com.milavex.dynamic

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.milavex.AppTest
import com.milavex.R
import com.milavex.bean.dynamic.DynamicList
import com.milavex.bean.dynamic.QuestionData
import com.milavex.bean.myself.User
import com.milavex.http.UserUtils
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger

/** Users, posts and questions made through the backend stand-in, and what the screens show. */
abstract class DynamicTestBase : AppTest() {
    companion object {
        private val seq = AtomicInteger((System.currentTimeMillis() % 1000000).toInt())
    }

    val JsonObject.token: String get() = get("token").asString
    val JsonObject.uid: Int get() = get("id").asInt

    /** A new account with the given nickname; its login data. */
    fun user(name: String): JsonObject {
        val data = account("137" + seq.incrementAndGet().toString().padStart(8, '0'))
        api("a/user/edit", data.token, "type" to 3, "nickname" to name)
        return data
    }

    /** A new account, stored as the app's logged-in user the way the login screen stores it. */
    fun login(name: String): JsonObject {
        val data = user(name)
        val me = api("a/personal/detail", data.token).getAsJsonObject("data")
        UserUtils.saveUser(Gson().fromJson(me, User::class.java))
        UserUtils.saveToken(data.token)
        return data
    }

    fun post(who: JsonObject, info: String, img: String = "", imgtype: Int = 0): DynamicList {
        val data = api("a/forum/forumPublish", who.token, "imgtype" to imgtype, "info" to info, "img" to img, "address" to "")
            .getAsJsonObject("data")
        return Gson().fromJson(data, DynamicList::class.java)
    }

    fun question(who: JsonObject, title: String): QuestionData {
        val data = api("a/answer/add", who.token, "title" to title, "info" to "$title?").getAsJsonObject("data")
        return Gson().fromJson(data, QuestionData::class.java)
    }

    fun befriend(a: JsonObject, b: JsonObject) {
        api("a/friend/add", a.token, "user_id" to b.uid, "owner_id" to a.uid, "form_type" to 6)
        val id = api("a/friend/askForList", b.token, "is_agree" to 2).getAsJsonObject("data")
            .getAsJsonArray("data")[0].asJsonObject.get("id").asInt
        api("a/friend/allowAskFor", b.token, "id" to id, "is_team" to 2)
    }

    /** The text of the app's last toast (its own toast layout or a plain one). */
    fun toast(): String? {
        val view = ShadowToast.getLatestToast()?.view
        return view?.findViewById<TextView>(R.id.toast_tv)?.text?.toString() ?: ShadowToast.getTextOfLatestToast()
    }

    /** The texts of the rows a list shows, laid out at a phone's size. */
    fun rowTexts(list: RecyclerView, id: Int): List<String> {
        laidOut(list)
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(id)?.text?.toString() }
    }

    /** Lays a list out at a phone's width, so its rows exist as child views. */
    fun laidOut(list: RecyclerView): RecyclerView {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        return list
    }

    fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

    /** Lets the main looper's clock run on, for work the app posts with a delay. */
    fun later(ms: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    }

    /** How many posts of [author] the viewer gets from the backend. */
    fun postsOf(viewer: JsonObject, author: JsonObject): Int =
        api("a/forum/getList", viewer.token, "user_id" to author.uid).getAsJsonObject("data").get("total").asInt
}
