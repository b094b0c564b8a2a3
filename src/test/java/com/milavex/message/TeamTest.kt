/*
 * Robolectric tests of TeamInfoActivity and the screens it starts: renaming, exiting, dissolving,
 * the full member list, removing members and inviting friends. Each test builds users and a team
 * on the backend with newTeam, logs in the owner or a member, and opens the team page with the
 * sessionId, teamId and infoType extras. Screens started from the page are opened from the
 * recorded intent after a Parcel round trip. For remove and invite, the child's result is then fed
 * back to the page with receiveResult. Outcomes are checked on views, on toasts, and in team state
 * read from NimStandIn.
 */
package com.milavex.message

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import com.ashokvarma.bottomnavigation.BottomNavigationBar
import com.milavex.MainActivity
import com.milavex.R
import com.milavex.bean.myself.User
import com.milavex.module.friend.FriendListActivity
import com.milavex.module.message.im.RemoveMemberActivity
import com.milavex.module.message.im.TeamInfoActivity
import com.milavex.module.message.im.TeamMembersActivity
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.standin.NimStandIn
import com.uber.baselibrary.widget.RecyclerAdapter
import com.uber.baselibrary.widget.RecyclerHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A team's page, its members, removing and inviting members. */
class TeamTest : MessageTest() {

    /**
     * infoType is 0 unless a caller passes another value. Pending main-looper work runs once after
     * the page opens.
     */
    private fun teamInfo(tid: String, teamId: Int, infoType: Int = 0): TeamInfoActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), TeamInfoActivity::class.java)
                .putExtra("infoType", infoType).putExtra("sessionId", tid).putExtra("teamId", teamId)
        val activity = open(TeamInfoActivity::class.java, intent)
        idle()
        return activity
    }

    /**
     * Returns the text of the TextView with the given id, read from the activity.
     */
    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * The grid of member tiles on the team page, which also holds the add and remove tiles.
     */
    private fun memberGrid(info: TeamInfoActivity) = info.findViewById<RecyclerView>(R.id.team_member)

    @Test
    fun renamingTheTeamShowsTheNewNameOnItsPageAndInTheConversationList() {
        val owner = newUser("队长老陈")
        val member = newUser("队员小吴")
        val (tid, teamId) = newTeam(owner, "篮球队", member)
        // member posts into the team so that the conversation list has a team row whose title can
        // be checked after the rename.
        say(member, tid, "今晚训练", SessionTypeEnum.Team)
        loginAs(owner)

        val info = teamInfo(tid, teamId)
        assertEquals("篮球队", text(info, R.id.team_title))
        info.findViewById<View>(R.id.teamNameLayout).performClick()
        val dialog = latestDialog() as MaterialDialog
        dialog.getInputField().setText("飞鹰篮球队")
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        assertTrue(idle { text(info, R.id.team_title) == "飞鹰篮球队" })
        // The new name must show both in the header and in the team name field.
        assertEquals("飞鹰篮球队", text(info, R.id.team_name))

        val main = open(MainActivity::class.java)
        // The message tab is selected directly; MainActivity is opened the same way messageTab
        // does, minus its idle call.
        main.findViewById<BottomNavigationBar>(R.id.bottomBar).selectTab(1)
        val list = main.findViewById<RecyclerView>(R.id.conversationList)
        assertTrue(idle { rows(list, R.id.conversationContent).contains("今晚训练") })
        // The conversation row's title follows the team's new name.
        assertEquals("飞鹰篮球队", row(list, R.id.conversationContent, "今晚训练")
                .findViewById<TextView>(R.id.conversationTitle).text.toString())
    }

    // an empty name can't be confirmed and changes nothing
    @Test
    fun anEmptyTeamNameIsNotAccepted() {
        val owner = newUser("队长老林")
        val (tid, teamId) = newTeam(owner, "合唱团")
        loginAs(owner)

        val info = teamInfo(tid, teamId)
        info.findViewById<View>(R.id.teamNameLayout).performClick()
        val dialog = latestDialog() as MaterialDialog
        dialog.getInputField().setText("")
        // Clearing the input disables the positive button. Clicking it anyway must leave both the
        // page and the team's name unchanged.
        assertFalse(dialog.getActionButton(WhichButton.POSITIVE).isEnabled)
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        idle()
        assertEquals("合唱团", text(info, R.id.team_title))
        // knownTeam!! throws if the team is unknown. Its name must still be the original.
        assertEquals("合唱团", NimStandIn.get().knownTeam(tid)!!.name)
    }

    // a team without linked teams says so instead of opening an empty list
    @Test
    fun viewingLinkedTeamsOfATeamWithoutAnyShowsAMessage() {
        val owner = newUser("队长老郑")
        val (tid, teamId) = newTeam(owner, "摄影团")
        loginAs(owner)

        val info = teamInfo(tid, teamId)
        // With no linked organisations, tapping org_number must show the toast and start no
        // screen.
        info.findViewById<View>(R.id.org_number).performClick()
        assertEquals("不存在关联组织", toastText())
        assertEquals(null, shadowOf(info).nextStartedActivity)
    }

    // exiting leaves the team and closes the page
    @Test
    fun aMemberExitsTheTeam() {
        val owner = newUser("队长老何")
        val member = newUser("队员小吕")
        val (tid, teamId) = newTeam(owner, "跑步团", member)
        loginAs(member)

        val info = teamInfo(tid, teamId)
        // a plain member sees the members by name, and no add or remove tiles
        assertTrue(idle { rows(memberGrid(info), R.id.pin_name).toSet() == setOf("队长老何", "队员小吕") })
        // The exit control is visible to a plain member.
        assertEquals(View.VISIBLE, info.findViewById<View>(R.id.exit_team).visibility)
        info.findViewById<View>(R.id.exit_team).performClick()
        (latestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        // Confirming exit finishes the page and shows 您已退出该群. The member is then no longer in the
        // team.
        assertTrue(idle { info.isFinishing })
        assertEquals("您已退出该群", toastText())
        assertFalse(NimStandIn.get().isMember(tid, accid(member)))
    }

    // the owner dissolves the team
    @Test
    fun theOwnerDissolvesTheTeam() {
        val owner = newUser("队长老罗")
        val (tid, teamId) = newTeam(owner, "骑行团", newUser("队员小施"))
        loginAs(owner)

        val info = teamInfo(tid, teamId)
        // The dissolve control is visible to the owner.
        assertEquals(View.VISIBLE, info.findViewById<View>(R.id.dissolve_team).visibility)
        info.findViewById<View>(R.id.dissolve_team).performClick()
        (latestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        assertTrue(idle { info.isFinishing })
        assertEquals("您已解散该群", toastText())
        // After the team is dissolved, the owner is no longer a member.
        assertFalse(NimStandIn.get().isMember(tid, accid(owner)))
    }

    @Test
    fun allMembersListShowsEveryoneAndMarksTheLeader() {
        val owner = newUser("队长老孙")
        val member = newUser("队员小钱")
        val (tid, teamId) = newTeam(owner, "书法社", member)
        loginAs(owner)

        val info = teamInfo(tid, teamId)
        // The count 2人 covers the owner and the one member.
        assertTrue(idle { text(info, R.id.team_number) == "2人" })
        info.findViewById<View>(R.id.team_number).performClick()
        val started = shadowOf(info).nextStartedActivity
        assertEquals(TeamMembersActivity::class.java.name, started.component!!.className)

        val members = open(TeamMembersActivity::class.java, parceled(started))
        val list = members.findViewById<RecyclerView>(R.id.teamMemberList)
        assertTrue(idle { rows(list, R.id.member_name).size == 2 })
        // Names are matched with startsWith, since a row's member_name may carry more than the
        // name.
        val leader = rows(list, R.id.member_name).first { it.startsWith("队长老孙") }
        // Only the owner's row shows the 团长 mark; the other member's mark is GONE.
        assertEquals("团长", row(list, R.id.member_name, leader).findViewById<TextView>(R.id.isTeamAdmin).text.toString())
        val other = rows(list, R.id.member_name).first { it.startsWith("队员小钱") }
        assertEquals(View.GONE, row(list, R.id.member_name, other).findViewById<TextView>(R.id.isTeamAdmin).visibility)
    }

    @Test
    fun theOwnerRemovesAMember() {
        val owner = newUser("队长老周")
        val member = newUser("队员小冯")
        val (tid, teamId) = newTeam(owner, "象棋社", member)
        loginAs(owner)

        val info = teamInfo(tid, teamId)
        val grid = memberGrid(info)
        // The 移除 tile appears in the owner's grid, and tapping it starts RemoveMemberActivity.
        assertTrue(idle { rows(grid, R.id.pin_name).contains("移除") })
        row(grid, R.id.pin_name, "移除").performClick()
        val started = shadowOf(info).nextStartedActivity
        assertEquals(RemoveMemberActivity::class.java.name, started.component!!.className)

        val remove = open(RemoveMemberActivity::class.java, parceled(started))
        val list = remove.findViewById<RecyclerView>(R.id.removeList)
        // 小冯's row is selected for removal.
        row(list, R.id.userName, "队员小冯").performClick()
        // the owner's own row cannot be tapped out of the team
        row(list, R.id.userName, "队长老周").performClick()
        // the owner's row, reused for a member, drops its cannot-select mark
        val adapter = list.adapter as RecyclerAdapter<User>
        // The owner's holder is bound to 小冯's position in dataList, as a recycled row would be.
        // Its select icon must then have no drawable.
        val reused = list.getChildViewHolder(row(list, R.id.userName, "队长老周")) as RecyclerHolder<User>
        adapter.onBindViewHolder(reused, adapter.dataList.indexOfFirst { it.name == "队员小冯" })
        assertNull(reused.convertView.findViewById<ImageView>(R.id.selectIcon).drawable)
        // Tapping save_edit finishes the selection with result code 1000.
        shadowOf(remove).clickMenuItem(R.id.save_edit)
        assertEquals(1000, shadowOf(remove).resultCode)

        // The result is handed to the info page with receiveResult, paired with the intent that
        // started the removal screen and passed through a Parcel.
        shadowOf(info).receiveResult(started, shadowOf(remove).resultCode, parceled(shadowOf(remove).resultIntent))
        // 小冯 leaves the team, while the owner stays in it.
        assertTrue(idle { !NimStandIn.get().isMember(tid, accid(member)) })
        assertTrue(NimStandIn.get().isMember(tid, accid(owner)))
    }

    @Test
    fun theOwnerInvitesAFriend() {
        val owner = newUser("队长老褚")
        val friend = newUser("好友小卫")
        val (tid, teamId) = newTeam(owner, "围棋社", newUser("队员小蒋"))
        // friend becomes owner's friend after the team exists, so the picker can list them while
        // they are not yet in the team.
        befriend(owner, friend)
        loginAs(owner)

        val info = teamInfo(tid, teamId)
        val grid = memberGrid(info)
        assertTrue(idle { rows(grid, R.id.pin_name).contains("添加") })
        // Tapping the 添加 tile starts FriendListActivity as the picker.
        row(grid, R.id.pin_name, "添加").performClick()
        val started = shadowOf(info).nextStartedActivity
        assertEquals(FriendListActivity::class.java.name, started.component!!.className)

        val picker = open(FriendListActivity::class.java, parceled(started))
        val list = picker.findViewById<RecyclerView>(R.id.groupList)
        assertTrue(idle { rows(list, R.id.contact_name).contains("好友小卫") })
        row(list, R.id.contact_name, "好友小卫").performClick()
        // submit finishes the picker with RESULT_OK, and that result is delivered back to the
        // page.
        picker.findViewById<View>(R.id.submit).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)

        shadowOf(info).receiveResult(started, shadowOf(picker).resultCode, parceled(shadowOf(picker).resultIntent))
        // friend joins the team, and the page shows the 邀请成功 toast.
        assertTrue(idle { NimStandIn.get().isMember(tid, accid(friend)) })
        assertEquals("邀请成功", toastText())
        // the team chat gets the welcome line
        val history = NimStandIn.get().conversation(SessionTypeEnum.Team, tid).map { it.content }
        assertTrue(history.toString(), history.any { it.startsWith("欢迎") && it.contains("好友小卫") })
    }
}
