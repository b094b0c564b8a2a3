/*
 * Robolectric tests of friend requests and of the reminders screen SystemMsgActivity. Requests,
 * teams and invitations are set up on the backend or through the IM TeamService before loginAs.
 * The screens are then reached the way a user does, through the message tab's 新的好友 or 提醒
 * conversations, or opened directly. Results are checked on the rows, on toasts, and back on the
 * backend or in NimStandIn membership, so each action must reach the server and not only the list.
 */
package com.milavex.message

import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.lxj.androidktx.core.mmkv
import com.milavex.R
import com.milavex.utils.Constant
import com.milavex.module.message.ApplyListFragment
import com.milavex.module.message.NewFriendActivity
import com.milavex.module.message.SystemMsgActivity
import com.milavex.module.message.im.TeamInfoActivity
import com.milavex.module.plaza.SearchActivity
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.team.TeamService
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum
import com.netease.nimlib.standin.NimStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.Serializable

/** Friend requests (accept, ignore, search, address book) and the reminders screen. */
class RequestTest : MessageTest() {

    /**
     * Opens NewFriendActivity from the intent that tapping the 新的好友 conversation produces, then
     * runs pending main-looper work.
     */
    private fun newFriendScreen(): NewFriendActivity {
        val activity = open(NewFriendActivity::class.java, tapConversation("新的好友"))
        idle()
        return activity
    }

    /** The list of the pending tab (type 0). */
    private fun pendingList(activity: NewFriendActivity): RecyclerView {
        // arguments!! throws if any ApplyListFragment lacks arguments, and first throws if none
        // has param2 equal to 0.
        val tab = activity.supportFragmentManager.fragments.filterIsInstance<ApplyListFragment>()
                .first { it.arguments!!.getInt("param2") == 0 }
        // requireView throws if the fragment's view has not been created yet.
        return tab.requireView().findViewById(R.id.inviteList)
    }

    /**
     * from sends a friend request to to on the backend.
     */
    private fun ask(from: JsonObject, to: JsonObject) = api("a/friend/add", token(from), "user_id" to id(to))

    /**
     * Asks the backend under a's token whether b is a friend; is_friend equal to 1 counts as yes.
     */
    private fun isFriend(a: JsonObject, b: JsonObject) =
            api("a/friend/isFriend", token(a), "user_id" to id(b))["data"].asJsonObject["is_friend"].asInt == 1

    @Test
    fun acceptingARequestMakesBothFriends() {
        val me = newUser("小红")
        val asker = newUser("小明")
        ask(asker, me)
        loginAs(me)

        val screen = newFriendScreen()
        val list = pendingList(screen)
        // Exactly one pending row is expected, for 小明, and its add label reads 添加.
        assertTrue(idle { rows(list, R.id.inviteesName) == listOf("小明") })
        val row = row(list, R.id.inviteesName, "小明")
        assertEquals("添加", row.findViewById<TextView>(R.id.add).text.toString())

        row.findViewById<TextView>(R.id.add).performClick()
        // Clicking add shows a confirmation dialog, and its btn_ok confirms the request.
        latestDialog().findViewById<TextView>(R.id.btn_ok).performClick()
        // The same row View is read again, so its label must change in place to 已添加.
        assertTrue(idle { row.findViewById<TextView>(R.id.add).text.toString() == "已添加" })
        // Friendship is checked from both sides on the backend.
        assertTrue(isFriend(me, asker))
        assertTrue(isFriend(asker, me))
    }

    // ignoring drops the row, and the backend no longer lists the request
    @Test
    fun ignoringARequestRemovesIt() {
        val me = newUser("小刚")
        ask(newUser("小强"), me)
        ask(newUser("小芳"), me)
        loginAs(me)

        val list = pendingList(newFriendScreen())
        assertTrue(idle { rows(list, R.id.inviteesName).toSet() == setOf("小强", "小芳") })
        // The ignore control on 小强's row is tapped, and only 小芳's row may remain.
        row(list, R.id.inviteesName, "小强").findViewById<TextView>(R.id.ignore).performClick()
        assertTrue(idle { rows(list, R.id.inviteesName) == listOf("小芳") })
        // The pending requests are read back from the backend with is_agree 2, so the removal must
        // also have reached the server.
        val pending = api("a/friend/askForList", token(me), "is_agree" to 2)["data"].asJsonObject["data"].asJsonArray
        assertEquals(listOf("小芳"), pending.map { it.asJsonObject["user_name"].asString })
    }

    // only the requester matching the keyword is listed
    @Test
    fun searchingRequestsListsThePendingOnes() {
        val me = newUser("小丽")
        ask(newUser("小华"), me)
        ask(newUser("小东"), me)
        loginAs(me)

        val screen = newFriendScreen()
        screen.findViewById<android.view.View>(R.id.searchLayout).performClick()
        val started = shadowOf(screen).nextStartedActivity
        assertEquals(SearchActivity::class.java.name, started.component!!.className)
        // The search screen must be started with search_type 8.
        assertEquals(8, started.getIntExtra("search_type", 0))

        val search = open(SearchActivity::class.java, parceled(started))
        val edit = search.findViewById<EditText>(R.id.searchEdit)
        edit.setText("小华")
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val results = search.findViewById<RecyclerView>(R.id.resultList)
        // Only 小华 matches the keyword; 小东's request is filtered out.
        assertTrue(idle { rows(results, R.id.inviteesName) == listOf("小华") })
    }

    // the phone book's 11-digit numbers join the pending list and are kept
    @Test
    fun importingTheAddressBookAddsItsMobileNumbersToThePendingList() {
        val me = newUser("小军")
        ask(newUser("小兰"), me)
        loginAs(me)

        // 138-0013 8000 gives 13800138000 once its dashes and spaces are stripped, an 11-digit
        // mobile number. 010 1234 gives only seven digits and is dropped. The pending count
        // therefore goes from 1, 小兰's request, to 2.
        val screen = importPhoneBook("阿强" to "138-0013 8000", "座机" to "010 1234")
        assertTrue(idle { pendingList(screen).adapter!!.itemCount == 2 })
        // The imported book is kept in mmkv under Constant.ADDRESS_BOOK. It must hold the mobile
        // number as bare digits and must not contain the landline.
        val saved = mmkv().getString(Constant.ADDRESS_BOOK, "")!!
        assertTrue(saved, saved.contains("\"mobile\":\"13800138000\"") && !saved.contains("0101234"))
    }

    // a team application, agreed by the owner
    @Test
    fun ownerAgreesToATeamApplication() {
        val owner = newUser("老王")
        val (tid, teamId) = newTeam(owner, "读书会")
        val (runners, _) = newTeam(owner, "跑步团")
        // Both teams are set to VerifyTypeEnum.Apply, so that joining them goes through
        // applications.
        listOf(tid, runners).forEach {
            NIMClient.getService(TeamService::class.java)
                    .updateTeamFields(it, mapOf<TeamFieldEnum, Serializable>(TeamFieldEnum.VerifyType to VerifyTypeEnum.Apply))
        }
        // another applicant asks to join both teams first
        loginAs(newUser("小孙"))
        // 小孙 applies to both teams with an empty message. This is why the owner later sees two
        // applications for 读书会 and one that names 跑步团.
        listOf(tid, runners).forEach { NIMClient.getService(TeamService::class.java).applyJoinTeam(it, "") }
        val applicant = newUser("小李")
        loginAs(applicant)

        // the applicant asks to join from the team's intro page
        val intent = Intent(RuntimeEnvironment.getApplication(), TeamInfoActivity::class.java)
                .putExtra("infoType", 1).putExtra("sessionId", tid).putExtra("teamId", teamId)
        val intro = open(TeamInfoActivity::class.java, intent)
        idle()
        // The add_team control on the intro page sends 小李's application, confirmed by the 申请已发出
        // toast.
        intro.findViewById<TextView>(R.id.add_team).performClick()
        idle()
        assertEquals("申请已发出", toastText())

        loginAs(owner)
        val reminders = open(SystemMsgActivity::class.java)
        val list = reminders.findViewById<RecyclerView>(R.id.sysList)
        assertTrue(idle { rows(list, R.id.content_text).contains("申请加入群 读书会") })
        // There are two rows for 读书会, from 小孙 and from 小李; 跑步团's application has a different text.
        assertEquals(2, rows(list, R.id.content_text).count { it == "申请加入群 读书会" })
        // row picks the first matching row. The membership check for 小李 therefore relies on the
        // newer application being listed above 小孙's.
        row(list, R.id.content_text, "申请加入群 读书会").findViewById<TextView>(R.id.agree).performClick()
        // The row is looked up again inside the condition rather than reused, then its
        // operator_result must read 已同意.
        assertTrue(idle { row(list, R.id.content_text, "申请加入群 读书会").findViewById<TextView>(R.id.operator_result).text == "已同意" })
        assertTrue(NimStandIn.get().isMember(tid, accid(applicant)))
    }

    // an organisation's admin invitation, agreed by the invitee
    @Test
    fun inviteeAgreesToAnOrganisationInvitation() {
        val founder = newUser("老张")
        val invitee = newUser("小赵")
        val org = api("a/team/orgcreate", token(founder), "name" to "青年联合会")["data"].asJsonObject
        api("a/team/inviteUser", token(founder), "org_id" to org["id"].asInt, "user_ids" to id(invitee))
        // A third user's chat line gives invitee an unread conversation. Later steps use it to
        // check that opening the reminders leaves other chats unread.
        say(newUser("小钱"), accid(invitee), "在吗")
        loginAs(invitee)

        // The reminders screen is opened from the intent that tapping the 提醒 conversation
        // produces.
        val reminders = open(SystemMsgActivity::class.java, tapConversation("提醒"))
        // opening the reminders leaves other chats unread
        val (_, chats) = messageTab()
        assertTrue(idle { rows(chats, R.id.conversationContent).contains("在吗") })
        // Opening the reminders did not mark this chat read, so its badge still reads 1.
        assertEquals("1", row(chats, R.id.conversationContent, "在吗").findViewById<TextView>(R.id.unReadNum).text.toString())
        val list = reminders.findViewById<RecyclerView>(R.id.sysList)
        assertTrue(idle { rows(list, R.id.content_text).any { it.contains("青年联合会") } })
        // The invitation row is found by the organisation's name, since the rest of its text is
        // not fixed here.
        val invitation = rows(list, R.id.content_text).first { it.contains("青年联合会") }
        row(list, R.id.content_text, invitation).findViewById<TextView>(R.id.agree).performClick()
        assertTrue(idle { toastText() == "已同意" })
        // After agreeing, the row must leave the current list.
        assertFalse(rows(list, R.id.content_text).contains(invitation))
        // A fresh SystemMsgActivity also must not list the invitation, which shows the change
        // persisted beyond the first screen's adapter.
        val reopened = open(SystemMsgActivity::class.java).findViewById<RecyclerView>(R.id.sysList)
        idle()
        assertFalse(rows(reopened, R.id.content_text).contains(invitation))
        // The organisation's numbers array on the backend must now include invitee's user id.
        val admins = api("a/team/orgsetlist", token(founder), "org_id" to org["id"].asInt)["data"].asJsonObject["numbers"].asJsonArray
        assertTrue(admins.any { it.asJsonObject["user_id"].asInt == id(invitee) })
    }

    // with nothing to handle, the empty view shows
    @Test
    fun remindersWithNothingPendingShowTheEmptyView() {
        loginAs(newUser("小周"))
        val reminders = open(SystemMsgActivity::class.java)
        // The empty view becomes visible while the list itself is GONE.
        assertTrue(idle { reminders.findViewById<android.view.View>(R.id.emptyList).visibility == android.view.View.VISIBLE })
        assertEquals(android.view.View.GONE, reminders.findViewById<android.view.View>(R.id.sysList).visibility)
    }
}
