package com.milavex.dynamic

import android.app.Activity
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.milavex.AppTest
import com.milavex.R
import com.milavex.bean.dynamic.DynamicList
import com.milavex.bean.dynamic.QuestionData
import android.os.Looper
import org.robolectric.Shadows.shadowOf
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
        storeLogin(data.token)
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

    fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

    /** Lets the main looper's clock run on, for work the app posts with a delay. */
    fun later(ms: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    }

    /** How many posts of [author] the viewer gets from the backend. */
    fun postsOf(viewer: JsonObject, author: JsonObject): Int =
        api("a/forum/getList", viewer.token, "user_id" to author.uid).getAsJsonObject("data").get("total").asInt
}
