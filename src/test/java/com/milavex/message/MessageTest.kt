package com.milavex.message

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ashokvarma.bottomnavigation.BottomNavigationBar
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.milavex.AppTest
import com.milavex.MainActivity
import com.milavex.R
import com.milavex.bean.myself.User
import com.milavex.http.UserUtils
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.auth.LoginInfo
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.standin.MessageImpl
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Helpers of the message-area tests: users made on the backend, logged in the way the app does
 * (saved user and token, NIM login with the account the backend issued), and view look-ups.
 */
abstract class MessageTest : AppTest() {
    companion object {
        private var seq = (System.nanoTime() % 1_000_000).toInt()
    }

    private val opened = mutableListOf<ActivityController<out Activity>>()

    /** Creates, starts and resumes the screen; it is destroyed after the test (its IM observers go with it). */
    fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T {
        val controller = if (intent == null) Robolectric.buildActivity(cls) else Robolectric.buildActivity(cls, intent)
        opened.add(controller)
        return controller.setup().get()
    }

    @After
    fun closeScreens() {
        opened.reversed().forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        opened.clear()
        idle()
    }

    /** A copy of the intent as another screen receives it: through a Parcel, as between screens on a device. */
    fun parceled(intent: Intent): Intent {
        val parcel = android.os.Parcel.obtain()
        try {
            intent.writeToParcel(parcel, 0)
            parcel.setDataPosition(0)
            return Intent.CREATOR.createFromParcel(parcel)
        } finally {
            parcel.recycle()
        }
    }

    /** MainActivity on its message tab, and the conversation list. */
    fun messageTab(): Pair<MainActivity, RecyclerView> {
        val main = open(MainActivity::class.java)
        main.findViewById<BottomNavigationBar>(R.id.bottomBar).selectTab(1)
        idle()
        return main to main.findViewById(R.id.conversationList)
    }

    /** Taps the message tab's conversation with the title (once it shows); the screen it starts, as that screen receives it. */
    fun tapConversation(title: String): Intent {
        val (main, list) = messageTab()
        assertTrue(idle { rows(list, R.id.conversationTitle).contains(title) })
        row(list, R.id.conversationTitle, title).performClick()
        return parceled(shadowOf(main).nextStartedActivity)
    }

    /** A new user on the backend, with a name. */
    fun newUser(name: String): JsonObject {
        seq += 1
        val data = account("139" + (10_000_000 + seq).toString().takeLast(8))
        api("a/user/update", token(data), "name" to name, "nickname" to name, "sex" to 1,
                "profession_id" to 3001, "industry_id" to 3)
        data.addProperty("name", name)
        data.addProperty("nickname", name)
        return data
    }

    /** Makes data the logged-in user of the app and of the IM service. */
    fun loginAs(data: JsonObject): User {
        val user = Gson().fromJson(data, User::class.java)
        UserUtils.saveUser(user)
        UserUtils.saveToken(data["token"].asString)
        NimUIKit.login(LoginInfo(user.accid, user.imtoken), null)
        return user
    }

    fun accid(data: JsonObject): String = data["accid"].asString
    fun token(data: JsonObject): String = data["token"].asString
    fun id(data: JsonObject): Int = data["id"].asInt

    /** from sends text to the session (logs the IM service in as from). */
    fun say(from: JsonObject, to: String, text: String, type: SessionTypeEnum = SessionTypeEnum.P2P) {
        NimUIKit.login(LoginInfo(accid(from), from["imtoken"].asString), null)
        NIMClient.getService(MsgService::class.java).sendMessage(MessageImpl.create(to, type, MessageImpl.KIND_TEXT, text), false)
    }

    /** b asks a for friendship and a agrees, on the backend. */
    fun befriend(a: JsonObject, b: JsonObject) {
        val request = api("a/friend/add", token(b), "user_id" to id(a))["data"].asJsonObject
        api("a/friend/allowAskFor", token(a), "id" to request["id"].asInt, "is_team" to 2)
    }

    /** A team of owner with the members (friends of owner), made on the backend, which sets it up on the IM service; its tid and id. */
    fun newTeam(owner: JsonObject, name: String, vararg members: JsonObject): Pair<String, Int> {
        members.forEach { befriend(owner, it) }
        val team = api("a/team/add", token(owner), "name" to name, "team_member_num" to 20,
                "team_user" to members.joinToString(",") { id(it).toString() })["data"].asJsonObject
        return team["tid"].asString to team["id"].asInt
    }

    /** Texts of the TextViews with the id in the list's rows, top to bottom. */
    fun rows(list: RecyclerView, id: Int): List<String> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(id)?.text?.toString() }
    }

    /** The row of the list whose TextView with the id shows text. */
    fun row(list: RecyclerView, id: Int, text: String): View {
        rows(list, id)
        return (0 until list.childCount).map { list.getChildAt(it) }
                .first { it.findViewById<TextView>(id)?.text?.toString() == text }
    }

    /** Text of the last toast, also of the app's own toast view (BaseActivity.showCustomToast). */
    fun toastText(): String? {
        ShadowToast.getTextOfLatestToast()?.let { return it.toString() }
        return ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.toast_tv)?.text?.toString()
    }

    /** Runs the main looper's work, also what is posted with a delay (up to two seconds ahead). */
    fun settle() {
        idle()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        idle()
    }

    fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

    /** Every TextView text under the view. */
    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> listOf()
    }

    fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

    /** The views of the class under the view, in layout order. */
    fun <V : View> View.viewsOf(cls: Class<V>): List<V> = when {
        cls.isInstance(this) -> listOf(cls.cast(this)!!)
        this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).viewsOf(cls) }
        else -> listOf()
    }
}
