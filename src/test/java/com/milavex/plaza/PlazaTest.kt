package com.milavex.plaza

import android.app.Activity
import android.content.ContextWrapper
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.JsonObject
import com.milavex.AppContext
import com.milavex.AppTest
import com.milavex.R
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import kotlin.random.Random

/**
 * Accounts, tasks and screen readers shared by the plaza tests. Every account gets a fresh phone,
 * so tests do not see each other's people through the shared backend.
 */
abstract class PlazaTest : AppTest() {

    class Person(val phone: String, val data: JsonObject) {
        val id: Int get() = data.get("id").asInt
        val token: String get() = data.get("token").asString
    }

    /** Registers a phone and fills in its profile (name, job, industry) as RegisterActivity does. */
    fun person(name: String, profession: Int = 3001, industry: Int = 301): Person {
        val phone = "13" + (100000000 + Random.nextInt(900000000))
        val p = Person(phone, account(phone))
        api("a/user/update", p.token, "name" to name, "nickname" to name, "sex" to 1,
            "profession_id" to profession, "industry_id" to industry)
        return p
    }

    /** Registers [name] and saves the login the way the app does, so the app acts as this user. */
    fun loginAs(name: String): Person {
        val p = person(name)
        storeLogin(p.token)
        return p
    }

    /** Publishes a service as [owner] and returns its task id. */
    fun publish(owner: Person, title: String, vararg extra: Pair<String, Any?>): Int {
        val fields = linkedMapOf<String, Any?>("title" to title, "info" to "$title 的介绍", "task_type_id" to 11,
            "is_interview" to 2, "type" to 2, "is_step" to 2, "price" to 5000)
        extra.forEach { fields[it.first] = it.second }
        val answer = api("a/task/publish", owner.token, *fields.toList().toTypedArray())
        return answer.getAsJsonObject("data").getAsJsonArray("data")[0].asJsonObject.get("id").asInt
    }

    /** Makes [a] and [b] friends: a asks, b agrees. */
    fun befriend(a: Person, b: Person) {
        val request = api("a/friend/add", a.token, "user_id" to b.id, "owner_id" to a.id, "form_type" to 6)
        api("a/friend/allowAskFor", b.token, "id" to request.getAsJsonObject("data").get("id").asInt)
    }

    /** Runs the main looper, letting delayed work and layout passes through, until [done] holds. */
    fun settle(done: () -> Boolean = { true }): Boolean {
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return true
        }
        return done()
    }

    /** Every text shown under this view (or, with [hidden], also the hidden ones), in layout order. */
    fun View.texts(hidden: Boolean = false): List<String> = when {
        visibility != View.VISIBLE && !hidden -> emptyList()
        this is TextView -> listOf(text.toString())
        this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts(hidden) }
        else -> emptyList()
    }

    /** The child of this list whose texts include [text]. */
    fun ViewGroup.row(text: String): View =
        (0 until childCount).map { getChildAt(it) }.first { text in it.texts() }

    fun Activity.texts(id: Int): List<String> = findViewById<View>(id).texts()

    /** The next screen this activity started, passing over the system's permission requests. */
    fun Activity.nextOrNull(): Intent? {
        var intent: Intent?
        do intent = shadowOf(this).nextStartedActivity while (intent?.action == PERMISSION_REQUEST)
        return intent
    }

    fun Activity.next(): Intent = nextOrNull() ?: error("no screen was started")

    private val PERMISSION_REQUEST = "android.content.pm.action.REQUEST_PERMISSIONS"

    /** The message of the app's custom toast (BaseActivity.showSuccess / showError). */
    override fun toast(): String? =
        ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.toast_tv)?.text?.toString()
}
