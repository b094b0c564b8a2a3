/*
 * Drives the contact tab's team lists through the UI and checks them against server state: my own
 * teams, teams that recommend me, and cooperation teams. Each test logs in and sets up users,
 * friendships and teams. It then opens one list by its entry id through teamList and checks the
 * rows shown and the intent that a tap or long press starts. The first two lists are
 * ExpandableListViews, but the cooperation list is a RecyclerView under the same orderList id, so
 * each test looks the view up with the type its list uses.
 */
package com.milavex.friend

import android.widget.ExpandableListView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.milavex.R
import com.milavex.module.friend.ContactListActivityV2
import com.netease.nim.uikit.business.session.ChatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** My teams, recommended teams and cooperation teams from the contact tab; dissolving one. */
class TeamListTest : FriendTestBase() {

    @Test
    fun myTeamsAreListedAndATapOpensTheMemberList() {
        val me = login("阿明")
        val zhang = user("张伟")
        befriend(me, zhang)
        val design = team(me, "设计团", zhang)
        team(zhang, "张伟的团")

        val groups = teamList(R.id.contact_uber)
        assertEquals("能人团", groups.text(R.id.contact_title))
        val list = groups.findViewById<ExpandableListView>(R.id.orderList)
        assertEquals(listOf("设计团"), rows(list))

        tapRow(list, "设计团")
        val members = shadowOf(groups).nextStartedActivity
        assertEquals(ContactListActivityV2::class.java.name, members.component?.className)
        // getIntExtra falls back to 0, so a missing extra fails here unless the id itself is 0.
        assertEquals(design, members.getIntExtra("team_id", 0))
        assertEquals(1, members.getIntExtra("team_type", 0))
        assertEquals("设计团", members.getStringExtra("KEY_CONTACT_TITLE"))
    }

    @Test
    fun teamsThatRecommendMeAreListedAndOpenForEvaluation() {
        val me = login("阿明")
        val host = user("老板")
        befriend(host, me)
        val shop = team(host, "推荐团", me)
        // A second team of the same host that also holds me but has no recommend entry, so only
        // the team passed to editRecommend may be listed.
        team(host, "普通团", me)
        api("a/friend/editRecommend", host.token, "user_id" to me.id, "team_id" to shop)

        val groups = teamList(R.id.contact_recommend)
        val list = groups.findViewById<ExpandableListView>(R.id.orderList)
        assertEquals(listOf("推荐团"), rows(list))

        tapRow(list, "推荐团")
        val members = shadowOf(groups).nextStartedActivity
        // Type 3 marks a team opened from the recommend list, against type 1 for my own teams
        // above.
        assertEquals(3, members.getIntExtra("team_type", 0))
        assertEquals(shop, members.getIntExtra("team_id", 0))
        assertEquals(me.id, members.getIntExtra("user_from_id", 0))
    }

    @Test
    fun cooperationTeamsOpenTheirChat() {
        val me = login("阿明")
        val zhang = user("张伟")
        befriend(me, zhang)
        cooperation(me, "协作一号", zhang)

        val groups = teamList(R.id.contact_cooperate)
        val list = groups.findViewById<RecyclerView>(R.id.orderList)
        assertEquals(listOf("协作一号"), rowTexts(list, R.id.name))

        // Child 0 is the only row, since exactly one name was found above.
        laidOut(list).getChildAt(0).performClick()
        val chat = shadowOf(groups).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component?.className)
    }

    @Test
    fun dissolvingACooperationTeam() {
        val me = login("阿明")
        val zhang = user("张伟")
        befriend(me, zhang)
        cooperation(me, "协作一号", zhang)
        // A second team with no other member, so the delete can be seen to remove one row and keep
        // the rest.
        cooperation(me, "协作二号")

        val groups = teamList(R.id.contact_cooperate)
        val list = groups.findViewById<RecyclerView>(R.id.orderList)
        val names = rowTexts(list, R.id.name)
        // The row is chosen by its position in rowTexts, so the child order must match the order
        // of the texts.
        laidOut(list).getChildAt(names.indexOf("协作一号")).performLongClick()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        // The positive button starts the delete, and idle runs before the toast and the rows are
        // read.
        idle()

        assertEquals("删除成功", toast())
        assertEquals(listOf("协作二号"), rowTexts(list, R.id.name))
        // The server list is checked too, so a row that was dropped only from the adapter would
        // not pass.
        assertFalse(listed("a/friend/AssTeamList", me).contains("协作一号"))
    }
}
