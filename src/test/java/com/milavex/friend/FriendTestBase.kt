package com.milavex.friend

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ExpandableListView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.ashokvarma.bottomnavigation.BottomNavigationBar
import com.google.gson.JsonObject
import com.milavex.AppTest
import com.milavex.MainActivity
import com.milavex.R
import com.milavex.module.friend.ContactMainFragment
import com.milavex.module.friend.GroupListActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.atomic.AtomicInteger

/** Accounts, friendships and teams made through the backend stand-in, and what the screens show. */
abstract class FriendTestBase : AppTest() {
    companion object {
        private val seq = AtomicInteger((System.currentTimeMillis() % 1000000).toInt())
    }

    /** A registered account: its phone and login data. */
    class Who(val phone: String, val data: JsonObject) {
        val token: String get() = data.get("token").asString
        val id: Int get() = data.get("id").asInt
    }

    /** A new account with the given nickname. */
    fun user(name: String): Who {
        val phone = "135" + seq.incrementAndGet().toString().padStart(8, '0')
        val who = Who(phone, account(phone))
        api("a/user/edit", who.token, "type" to 3, "nickname" to name)
        return who
    }

    /** A new account, stored as the app's logged-in user the way the login screen stores it. */
    fun login(name: String): Who {
        val who = user(name)
        storeLogin(who.token)
        return who
    }

    fun befriend(a: Who, b: Who) {
        api("a/friend/add", a.token, "user_id" to b.id, "owner_id" to a.id, "form_type" to 6)
        val id = api("a/friend/askForList", b.token, "is_agree" to 2).getAsJsonObject("data")
            .getAsJsonArray("data")[0].asJsonObject.get("id").asInt
        api("a/friend/allowAskFor", b.token, "id" to id, "is_team" to 2)
    }

    /** A 能人团 of host with the given friends as members; its id. */
    fun team(host: Who, name: String, vararg members: Who, limit: Int = 20): Int =
        api("a/team/add", host.token, "name" to name, "team_member_num" to limit, "info" to "$name 简介", "pic" to "",
            "team_user" to members.joinToString(",") { it.id.toString() })
            .getAsJsonObject("data").get("id").asInt

    /** A cooperation team (协作团) of host; its id. */
    fun cooperation(host: Who, name: String, vararg members: Who): Int =
        api("a/friend/newAssTeam", host.token, "team_name" to name, "team_info" to "$name 简介", "pic" to "",
            "team_user" to members.joinToString(",") { it.id.toString() })
            .getAsJsonObject("data").get("id").asInt

    /** The server's answer's data array, as a string to search. */
    fun listed(path: String, who: Who, vararg fields: Pair<String, Any?>): String =
        api(path, who.token, *fields).get("data").toString()

    /** MainActivity switched to its contact tab. */
    fun contactTab(): FragmentActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationBar>(R.id.bottomBar).selectTab(3)
        idle()
        return main
    }

    /** The contact tab's view inside MainActivity. */
    fun tab(main: FragmentActivity): View =
        main.supportFragmentManager.fragments.first { it is ContactMainFragment }.requireView()

    /** The team list the contact tab's row [rowId] opens. */
    fun teamList(rowId: Int): GroupListActivity {
        val main = contactTab()
        tab(main).findViewById<View>(rowId).performClick()
        return next(main, GroupListActivity::class.java)
    }

    /** The friend [of] as [who]'s friend list on the server has it. */
    fun contact(who: Who, of: Who): JsonObject =
        api("a/friend/friendList", who.token).getAsJsonArray("data").map { it.asJsonObject }
            .first { it.get("user_id").asInt == of.id }

    /** Member [of] of a team, as its member list on the server has it. */
    fun member(who: Who, teamId: Int, of: Who, type: Int = 1): JsonObject =
        api("a/team/listMember", who.token, "team_id" to teamId, "team_type" to type).getAsJsonArray("data")
            .map { it.asJsonObject }.first { it.get("user_id").asInt == of.id }

    fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T {
        val a = Robolectric.buildActivity(cls, intent).setup().get()
        idle()
        return a
    }

    /** Builds the activity the given one started last, with that intent. */
    fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        require(intent?.component?.className == cls.name) { "started ${intent?.component?.className}, not ${cls.name}" }
        return open(cls, intent)
    }

    /** Hands a result screen's answer back to the screen that asked for it. */
    fun returnResult(from: Activity, to: Activity) {
        val forResult = shadowOf(to).nextStartedActivityForResult
        val sf = shadowOf(from)
        shadowOf(to).receiveResult(forResult.intent, sf.resultCode, sf.resultIntent)
        idle()
    }

    /**
     * Runs main-looper tasks one at a time until [done] holds, for screens whose layout keeps
     * posting new passes (so [idle] would not return).
     */
    fun pump(max: Int = 20000, done: () -> Boolean): Boolean {
        val looper = shadowOf(Looper.getMainLooper())
        repeat(max) {
            if (done()) return true
            if (looper.isIdle) Thread.sleep(5) else looper.runOneTask()
        }
        return done()
    }

    /** Clicks the row of a list whose text view [id] shows [text]. */
    fun clickRow(list: RecyclerView, id: Int, text: String) {
        laidOut(list)
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(id)?.text?.toString() == text }
        row.performClick()
        idle()
    }

    /** The headers of an expandable list, as its adapter draws them. */
    fun headers(list: ExpandableListView): List<String> {
        val a = list.expandableListAdapter
        return (0 until a.groupCount).map {
            a.getGroupView(it, true, null, list).findViewById<TextView>(R.id.contact_category).text.toString()
        }
    }

    /** The rows of an expandable list, group by group, as its adapter draws them. */
    fun rows(list: ExpandableListView, id: Int = R.id.contact_name): List<String> {
        val a = list.expandableListAdapter
        return (0 until a.groupCount).flatMap { g ->
            (0 until a.getChildrenCount(g)).map { c ->
                a.getChildView(g, c, c == a.getChildrenCount(g) - 1, null, list).findViewById<TextView>(id).text.toString()
            }
        }
    }

    /** Group and child of the row showing [text]. */
    fun find(list: ExpandableListView, text: String): Pair<Int, Int> {
        val a = list.expandableListAdapter
        for (g in 0 until a.groupCount) for (c in 0 until a.getChildrenCount(g)) {
            val v = a.getChildView(g, c, false, null, list)
            if (v.findViewById<TextView>(R.id.contact_name).text.toString() == text) return g to c
        }
        throw AssertionError("no row $text in ${rows(list)}")
    }

    /** Taps the row showing [text], as a tap on the list does. */
    fun tapRow(list: ExpandableListView, text: String) {
        val (g, c) = find(list, text)
        val flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c))
        list.performItemClick(list.expandableListAdapter.getChildView(g, c, false, null, list), flat, c.toLong())
        idle()
    }

    fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()
}
