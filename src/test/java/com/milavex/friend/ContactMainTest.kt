/*
 * Robolectric tests that drive MainActivity's contact tab against the server reached through the
 * FriendTestBase helpers. Each test creates accounts and friendships or locations with server
 * calls first, then opens the tab, so the screen loads that state. It reads rows through the list
 * adapters, taps them, and checks either the intent started next or the server's data afterwards.
 */
package com.milavex.friend

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.ExpandableListView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.milavex.R
import com.milavex.module.dynamic.userCenter.UserCenterActivity
import com.milavex.module.friend.NearByActivity
import com.netease.nim.uikit.business.session.ChatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The contact tab's friend list, its search, deleting a friend, and nearby people. */
class ContactMainTest : FriendTestBase() {

    /**
     * Looked up again on each call, so it always reads the list inside the tab's current view.
     */
    private fun friends(main: FragmentActivity) = tab(main).findViewById<ExpandableListView>(R.id.contactList)

    @Test
    fun myFriendsAreListedByLetterAndATapOpensTheChat() {
        val me = login("阿明")
        val zhang = user("张伟")
        val li = user("李娜")
        befriend(me, zhang)
        befriend(li, me)
        user("王强")

        val main = contactTab()
        val list = friends(main)
        // Rows follow their letter headers, so 李娜 under L comes before 张伟 under Z even though 张伟
        // was befriended first.
        assertEquals(listOf("L", "Z"), headers(list))
        assertEquals(listOf("李娜", "张伟"), rows(list))

        tapRow(list, "张伟")
        val chat = shadowOf(main).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component?.className)
        // The chat session id is the accid string from my server-side friend entry for Zhang, not
        // his numeric user id.
        val accid = contact(me, zhang).get("accid").asString
        assertEquals(accid, chat.getStringExtra("com.netease.nim.uikit.EXTRA_SESSION_ID"))
    }

    @Test
    fun searchingMyFriendsAndOpeningOne() {
        val me = login("阿明")
        val zhang = user("张伟")
        befriend(me, zhang)
        befriend(me, user("李娜"))
        user("张三丰")

        val main = contactTab()
        val search = tab(main).findViewById<EditText>(com.uber.baselibrary.R.id.input)
        // A single ACTION_DOWN at (0, 0) reaches the field before any text is set, the way a real
        // tap comes before typing.
        search.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        search.setText("张")
        idle()
        val results = tab(main).findViewById<RecyclerView>(R.id.searchList)
        assertEquals(View.VISIBLE, results.visibility)
        // 张三丰 also contains 张 but is not my friend, so only 张伟 may match.
        assertEquals(listOf("张伟"), rowTexts(results, R.id.text))

        // The results list is laid out first so that its child 0 exists to be clicked.
        laidOut(results).getChildAt(0).performClick()
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(UserCenterActivity::class.java.name, opened.component?.className)
        // Search results open the profile screen by numeric user id; 0 means the extra is missing.
        assertEquals(zhang.id, opened.getIntExtra("user_id_param", 0))
    }

    /**
     * Long-presses the row showing the given name, checks the confirmation text, confirms, and
     * idles so the delete request and list refresh finish.
     */
    private fun longPressAndDelete(list: ExpandableListView, name: String) {
        val (g, c) = find(list, name)
        // The long-click listener takes flat positions. For example, if both groups are expanded
        // and group 0 has one child, child (1, 0) sits at flat position 3.
        val flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c))
        list.onItemLongClickListener.onItemLongClick(list, null, flat, c.toLong())
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("是否删除当前好友", shadowOf(dialog).message.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun deletingAFriendTakesThemOffTheList() {
        val me = login("阿明")
        val zhang = user("张伟")
        befriend(me, zhang)
        befriend(me, user("李娜"))

        val main = contactTab()
        val list = friends(main)
        longPressAndDelete(list, "张伟")
        assertEquals(listOf("李娜"), rows(list))
        // The friend must be gone from the server's list as well as from the screen.
        assertTrue(!listed("a/friend/friendList", me).contains("张伟"))
    }

    @Test
    fun deletingAFriendWhoAlreadyLeftShowsTheFailure() {
        val me = login("阿明")
        val zhang = user("张伟")
        befriend(me, zhang)

        val main = contactTab()
        // Zhang removes me on the server after the tab has loaded, so the row is still shown but
        // my own delete no longer succeeds.
        api("a/friend/delete", zhang.token, "user_id" to me.id)
        longPressAndDelete(friends(main), "张伟")
        assertEquals("删除失败,请稍后重试", toast())
    }

    @Test
    fun nearbyPeopleShowTheirDistance() {
        val me = login("阿明")
        val near = user("邻居小周")
        val far = user("远方老赵")
        // `near` is 0.01° of longitude east of me at latitude 39.908, about 1.113 km × cos 39.9° ≈
        // 0.85 km, which is shown as 0.9km. `far` is hundreds of kilometres away and must not be
        // listed.
        api("a/map/upLongitudeAndLatitude", me.token, "longitude" to "116.397", "latitude" to "39.908")
        api("a/map/upLongitudeAndLatitude", near.token, "longitude" to "116.407", "latitude" to "39.908")
        api("a/map/upLongitudeAndLatitude", far.token, "longitude" to "121.47", "latitude" to "31.23")

        val main = contactTab()
        tab(main).findViewById<View>(R.id.contact_near_by).performClick()
        val nearby = next(main, NearByActivity::class.java)
        val list = nearby.findViewById<RecyclerView>(R.id.nearByList)
        val names = rowTexts(list, R.id.name)
        // The names are included in the failure message.
        assertTrue(names.toString(), "邻居小周" in names && "远方老赵" !in names)
        val row = laidOut(list).getChildAt(names.indexOf("邻居小周"))
        assertEquals("0.9km", row.findViewById<android.widget.TextView>(R.id.distance).text.toString())

        // Tapping the avatar, not the whole row, opens that person's profile.
        row.findViewById<View>(R.id.head).performClick()
        val opened = shadowOf(nearby).nextStartedActivity
        assertEquals(near.id, opened.getIntExtra("user_id_param", 0))
    }
}
