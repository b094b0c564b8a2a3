/*
 * Checks a team's member screen and the settings reached from it. This covers the letter-grouped
 * member list, hiding and recommending members through switch lists, per-member charge protection
 * with its amount dialog, and evaluating members of a team that recommends me. Helpers build the
 * intent that opens the member screen, click its settings icon, and follow each activity a control
 * starts with next, so these steps run in a fixed order. Most changes are also read back from the
 * server through contact, member or listed, so a result shown only on screen does not pass.
 */
package com.milavex.friend

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.TextView
import androidx.gridlayout.widget.GridLayout
import androidx.recyclerview.widget.RecyclerView
import com.milavex.R
import com.milavex.module.dynamic.userCenter.UserCenterActivity
import com.milavex.module.friend.ContactGroupSettingActivity
import com.milavex.module.friend.ContactListActivity
import com.milavex.module.friend.ContactListActivityV2
import com.milavex.widget.SwitchView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A team's member list; recommending and hiding members, charge protection, evaluation. */
class TeamMembersTest : FriendTestBase() {

    /** The member list as the team lists open it. */
    private fun members(teamId: Int, type: Int, me: Who): ContactListActivityV2 {
        // Carries the team_type, team_id, user_from_id and title extras that the team lists put on
        // a tap, plus ISME set to 1; the title is fixed, so the title assertion below reads this
        // extra back.
        val intent = Intent(RuntimeEnvironment.getApplication(), ContactListActivityV2::class.java)
            .putExtra("team_type", type).putExtra("team_id", teamId).putExtra("ISME", 1)
            .putExtra("user_from_id", me.id).putExtra("KEY_CONTACT_TITLE", "设计团")
        return open(ContactListActivityV2::class.java, intent)
    }

    private fun list(a: android.app.Activity) = a.findViewById<ExpandableListView>(R.id.contactList)

    private fun settings(v2: ContactListActivityV2): ContactGroupSettingActivity {
        // The settings screen is reached only through the member list's settings icon, and next is
        // given the class that the click should start.
        v2.findViewById<View>(R.id.group_setting).performClick()
        return next(v2, ContactGroupSettingActivity::class.java)
    }

    /** The judge button of a member's row, as the list draws it. */
    private fun judge(list: ExpandableListView, name: String): TextView {
        // find gives the group and child position of the named row, and the child view is built
        // straight from the adapter with a null convertView, so it reflects the adapter's current
        // data.
        val (g, c) = find(list, name)
        return list.expandableListAdapter.getChildView(g, c, false, null, list).findViewById(R.id.contact_judge)
    }

    /** The switch of a member's row in the recommend / hide list. */
    private fun switchOf(a: ContactListActivity, name: String): SwitchView {
        val rows = a.findViewById<RecyclerView>(R.id.contactList)
        // The position among the row texts is used as the child index, which holds only while
        // every row is a laid-out child of the RecyclerView.
        val i = rowTexts(rows, R.id.contact_item_name).indexOf(name)
        return rows.getChildAt(i).findViewById(R.id.switch_view)
    }

    /** Me (阿明, logged in) with my friend 张伟 in my team 设计团: me, him and the team's id. */
    private fun myTeamWithZhang(): Triple<Who, Who, Int> {
        val me = login("阿明")
        val zhang = user("张伟")
        befriend(me, zhang)
        // team returns the new team's id, which is placed last so that tests destructure the
        // result as (me, friend, team).
        return Triple(me, zhang, team(me, "设计团", zhang))
    }

    @Test
    fun aTeamsMembersAreListedByLetter() {
        val me = login("阿明")
        val zhang = user("张伟")
        val li = user("李娜")
        befriend(me, zhang)
        befriend(me, li)
        val t = team(me, "设计团", zhang, li)

        val v2 = members(t, 1, me)
        assertEquals("设计团", v2.text(R.id.contact_title))
        assertEquals(View.VISIBLE, v2.findViewById<View>(R.id.group_setting).visibility)
        // Each of the three members sits under its own letter header, in alphabetical order, and
        // the owner who opens the list is listed as a member too.
        assertEquals(listOf("A", "L", "Z"), headers(list(v2)))
        assertEquals(listOf("阿明", "李娜", "张伟"), rows(list(v2)))

        tapRow(list(v2), "李娜")
        val opened = shadowOf(v2).nextStartedActivity
        assertEquals(UserCenterActivity::class.java.name, opened.component?.className)
        // user_id_param hands the tapped member's id to the user center.
        assertEquals(li.id, opened.getIntExtra("user_id_param", 0))
    }

    @Test
    fun hidingAMemberFromTheTeamSettings() {
        val (me, zhang, t) = myTeamWithZhang()

        val setting = settings(members(t, 1, me))
        setting.findViewById<View>(R.id.friends_set).performClick()
        val hide = next(setting, ContactListActivity::class.java)
        val switch = switchOf(hide, "张伟")
        // The switch starts closed, so this click turns hiding on; afterwards the contact record's
        // is_secret reads 1.
        assertFalse(switch.isOpened)
        switch.performClick()
        idle()
        assertTrue(switchOf(hide, "张伟").isOpened)
        assertEquals(1, contact(me, zhang).get("is_secret").asInt)
    }

    @Test
    fun recommendingAMemberFromTheMoveList() {
        val (me, zhang, t) = myTeamWithZhang()

        // Type 3 here makes the strip show the two members followed only by the move entry, while
        // the type 1 settings in the other tests also show an add entry.
        val setting = settings(members(t, 3, me))
        val strip = setting.findViewById<RecyclerView>(R.id.member_list)
        assertEquals(listOf("阿明", "张伟", "移动"), rowTexts(strip, R.id.pin_name))
        clickRow(strip, R.id.pin_name, "移动")
        val move = next(setting, ContactListActivity::class.java)
        switchOf(move, "张伟").performClick()
        idle()

        assertTrue(switchOf(move, "张伟").isOpened)
        // The recommend list is read as the recommended member, so the team has to show up on that
        // member's side.
        assertTrue(listed("a/team/listRecommend", zhang).contains("设计团"))
    }

    @Test
    fun settingAMembersChargeProtection() {
        val (me, zhang, t) = myTeamWithZhang()

        val setting = settings(members(t, 1, me))
        val protect = setting.findViewById<SwitchView>(R.id.group_protect)
        // Charge protection is off for a newly built team.
        assertFalse(protect.isOpened)
        protect.performClick()
        idle()
        assertTrue(protect.isOpened)
        // go_to_set_count opens a further member list, where each member's judge button is used to
        // set that member's amount.
        setting.findViewById<View>(R.id.go_to_set_count).performClick()
        val charge = next(setting, ContactListActivityV2::class.java)
        assertEquals("金额设置", judge(list(charge), "张伟").text.toString())

        // The amount dialog re-lays itself out on every layout pass while it shows, so the looper
        // is run only until the answer came.
        judge(list(charge), "张伟").performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.edit_add_money).setText("5")
        dialog.findViewById<EditText>(R.id.edit_host_money).setText("1.5")
        dialog.findViewById<View>(R.id.ok).performClick()
        assertTrue(pump { toast() == "设置成功" })
        assertFalse(dialog.isShowing)
        idle()
        // Worked number: the inputs 5 and 1.5 show on the button as 5.00/1.50元 and are stored as
        // 500 and 150, so amounts are kept in hundredths and shown with two decimals.
        assertEquals("5.00/1.50元", judge(list(charge), "张伟").text.toString())
        assertEquals(500, member(me, t, zhang).get("add_money").asInt)
        assertEquals(150, member(me, t, zhang).get("host_money").asInt)
    }

    @Test
    fun chargeProtectionNeedsTheTeamSwitchAndAnAmount() {
        val (me, zhang, t) = myTeamWithZhang()

        val setting = settings(members(t, 1, me))
        setting.findViewById<View>(R.id.go_to_set_count).performClick()
        // While the team switch is off, the count row only shows a toast and starts nothing, hence
        // the null next activity.
        assertEquals("团友付费保护未开启，无法为好友设置付费保护", toast())
        assertEquals(null, shadowOf(setting).nextStartedActivity)

        setting.findViewById<SwitchView>(R.id.group_protect).performClick()
        idle()
        setting.findViewById<View>(R.id.go_to_set_count).performClick()
        val charge = next(setting, ContactListActivityV2::class.java)
        judge(list(charge), "张伟").performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // Confirming with both fields empty keeps the dialog open and stores nothing, so add_money
        // stays 0.
        dialog.findViewById<View>(R.id.ok).performClick()
        assertEquals("请输入加好友金额", toast())
        assertTrue(dialog.isShowing)
        assertEquals(0, member(me, t, zhang).get("add_money").asInt)
    }

    /** A team of [host] that recommends [me], opened from my recommended teams. */
    private fun recommendedTeam(me: Who, host: Who, vararg others: Who): Pair<Int, ContactListActivityV2> {
        // The others join beside me; the recommend record then names me and this team, which is
        // what puts the team in my recommend list.
        val t = team(host, "推荐团", me, *others)
        api("a/friend/editRecommend", host.token, "user_id" to me.id, "team_id" to t)
        val groups = teamList(R.id.contact_recommend)
        tapRow(groups.findViewById(R.id.orderList), "推荐团")
        // Returns the team id together with the member screen that the tap started.
        return t to next(groups, ContactListActivityV2::class.java)
    }

    private fun assessDialog(v2: ContactListActivityV2, name: String): Dialog {
        judge(list(v2), name).performClick()
        idle()
        // The evaluation dialog is taken as the latest dialog shown after idle.
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun evaluatingAMemberOfATeamThatRecommendsMe() {
        val me = login("阿明")
        val host = user("老板")
        val zhang = user("张伟")
        befriend(host, me)
        befriend(host, zhang)
        val (t, v2) = recommendedTeam(me, host, zhang)
        assertEquals("评价", judge(list(v2), "张伟").text.toString())
        assertEquals(View.VISIBLE, judge(list(v2), "张伟").visibility)

        val dialog = assessDialog(v2, "张伟")
        val grid = dialog.findViewById<GridLayout>(R.id.gridLayout)
        // Hidden children of the grid are dropped, so only the tags on show are compared.
        val tags = (0 until grid.childCount).map { grid.getChildAt(it) as TextView }.filter { it.visibility == View.VISIBLE }
        assertEquals(listOf("专业", "守时", "热情", "靠谱"), tags.map { it.text.toString() })
        // Only the second tag is tapped, yet the stored comment below starts with the first two
        // tags joined by 、 and then the typed text after the colon.
        tags[1].performClick()
        dialog.findViewById<EditText>(R.id.assess_info).setText("做事认真")
        dialog.findViewById<View>(R.id.ok).performClick()
        idle()

        assertEquals("评价成功", toast())
        // The member record is read as the host with type 3, the recommend side of the team.
        assertEquals("专业、守时：做事认真", member(host, t, zhang, 3).get("comment").asString)
        // After a saved evaluation the button turns INVISIBLE rather than GONE, so the row keeps
        // its layout.
        assertEquals(View.INVISIBLE, judge(list(v2), "张伟").visibility)
    }

    @Test
    fun anEvaluationNeedsAComment() {
        val me = login("阿明")
        val host = user("老板")
        val zhang = user("张伟")
        befriend(host, me)
        befriend(host, zhang)
        val (t, v2) = recommendedTeam(me, host, zhang)

        val dialog = assessDialog(v2, "张伟")
        dialog.findViewById<View>(R.id.ok).performClick()
        idle()
        assertEquals("请输入评价内容", toast())
        assertTrue(dialog.isShowing)
        // The refused submission leaves is_comment at 2.
        assertEquals(2, member(host, t, zhang, 3).get("is_comment").asInt)
    }
}
