/*
 * Robolectric tests of the contact tab's create popup and the screens it leads to: teams,
 * cooperation teams, organisations and group-buys. `create` opens a fresh contact tab, picks an
 * option and builds whichever activity was started. Pickers are separate activities: a test taps
 * the field, builds the picker with `next`, selects rows, submits, and then must call
 * `returnResult` so the asking screen gets the answer. Submitting always ends with `idle`, so
 * validation toasts and server calls finish before the toast, the screen's finishing state or the
 * server's lists are checked.
 */
package com.milavex.friend

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.ExpandableListView
import androidx.recyclerview.widget.RecyclerView
import com.milavex.R
import com.milavex.module.friend.ChooseGroupListActivity
import com.milavex.module.friend.ContactListActivityV2
import com.milavex.module.friend.CreateGroupActivity
import com.milavex.module.friend.FriendListActivity
import com.milavex.module.friend.GroupTypeSelectActivity
import com.milavex.module.friend.PinActivity
import com.milavex.widget.SwitchView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/** The contact tab's "create" choices (team, cooperation team, organisation, group-buy) and their pickers. */
class CreateGroupTest : FriendTestBase() {

    /** Picks [option] in the contact tab's create popup and presses OK; the screen it opens. */
    private fun <T : Activity> create(option: Int, cls: Class<T>): T {
        val main = contactTab()
        tab(main).findViewById<View>(R.id.group_create).performClick()
        // The popup is whichever dialog was shown last; the option and OK are clicked inside it.
        val popup = ShadowDialog.getLatestDialog()
        popup.findViewById<View>(option).performClick()
        popup.findViewById<View>(R.id.btn_ok).performClick()
        // `next` fails unless the activity started last is exactly `cls`.
        return next(main, cls)
    }

    /**
     * Sets the text directly without idling; later submits idle.
     */
    private fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)

    /** Picks friends in the member picker and brings them back. */
    private fun pickFriends(screen: Activity, vararg names: String) {
        screen.findViewById<View>(R.id.ll_group_member).performClick()
        val picker = next(screen, FriendListActivity::class.java)
        // A click toggles a friend's selection, as the second pass in
        // thePickersReturnWhatWasChosen shows.
        names.forEach { clickRow(picker.findViewById(R.id.groupList), R.id.contact_name, it) }
        picker.findViewById<View>(R.id.submit).performClick()
        // Without this the create screen never sees the picked members.
        returnResult(picker, screen)
    }

    private fun submit(screen: CreateGroupActivity) {
        screen.findViewById<View>(R.id.create_group).performClick()
        idle()
    }

    @Test
    fun aTeamCreatedWithTwoFriendsIsAmongMyTeams() {
        val me = login("阿明")
        // Three friends exist but only two are picked, so 王强 must not become a member.
        listOf("张伟", "李娜", "王强").forEach { befriend(me, user(it)) }

        val screen = create(R.id.createUber, CreateGroupActivity::class.java)
        type(screen, R.id.group_name, "设计团")
        type(screen, R.id.group_member_count, "10")
        type(screen, R.id.group_info, "品牌设计")
        pickFriends(screen, "张伟", "李娜")
        assertEquals(listOf("张伟", "李娜"), rowTexts(screen.findViewById(R.id.member_list), R.id.pin_name))
        submit(screen)
        assertEquals("创建成功", toast())
        assertTrue(screen.isFinishing)

        // Opens a new MainActivity to reach the team list, independent of the finished create
        // screen.
        val groups = teamList(R.id.contact_uber)
        val list = groups.findViewById<ExpandableListView>(R.id.orderList)
        assertEquals(listOf("设计团"), rows(list))
        tapRow(list, "设计团")
        val members = next(groups, ContactListActivityV2::class.java)
        // The creator is a member too, and members are listed by letter: 阿明, 李娜, 张伟.
        assertEquals(listOf("阿明", "李娜", "张伟"), rows(members.findViewById(R.id.contactList)))
    }

    @Test
    fun theTeamFormNamesWhatIsMissingAndShowsTheServersRefusal() {
        val me = login("阿明")
        befriend(me, user("张伟"))
        val screen = create(R.id.createUber, CreateGroupActivity::class.java)

        // Each submit reports only the first missing field, in order: name, member limit,
        // introduction.
        submit(screen)
        assertEquals("请输入团名字", toast())
        type(screen, R.id.group_name, "设计团")
        submit(screen)
        assertEquals("请输入团人数上限", toast())
        // A limit of 1 passes the form's own checks; it is only refused once a member is picked
        // and the request is sent.
        type(screen, R.id.group_member_count, "1")
        submit(screen)
        assertEquals("请输入团介绍", toast())

        type(screen, R.id.group_info, "品牌设计")
        pickFriends(screen, "张伟")
        submit(screen)
        assertEquals("成员人数超过团人数上限", toast())
        assertFalse(screen.isFinishing)
        // The refused team must not exist on the server.
        assertFalse(listed("a/team/list", me).contains("设计团"))
    }

    @Test
    fun aCooperationTeamWithItsNatureAndMembers() {
        val me = login("阿明")
        val zhang = user("张伟")
        befriend(me, zhang)

        val screen = create(R.id.createCooperate, CreateGroupActivity::class.java)
        // The cooperation option changes the screen's title text.
        assertEquals("新建团聊", screen.text(R.id.title))
        type(screen, R.id.group_name, "协作一号")
        type(screen, R.id.group_info, "一起做项目")
        submit(screen)
        assertEquals("请选择团性质", toast())
        screen.findViewById<View>(R.id.rl_group_regiment).performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView.performItemClick(null, 1, 1)
        assertEquals("商业团", screen.text(R.id.regiment_info))
        submit(screen)
        // The nature is checked before the members.
        assertEquals("请选择团成员", toast())

        pickFriends(screen, "张伟")
        submit(screen)
        assertEquals("创建成功", toast())
        assertTrue(screen.isFinishing)
        // The new cooperation team is found by name among my teams on the server.
        val team = api("a/friend/AssTeamList", me.token).getAsJsonArray("data").map { it.asJsonObject }
            .first { it.get("name").asString == "协作一号" }
        val zhangThere = member(me, team.get("id").asInt, zhang, 3)
        // The chosen nature is stored on each member entry of the team.
        assertEquals("商业团", zhangThere.get("nature").asString)
    }

    @Test
    fun anOrganisationWithOneOfMyTeams() {
        val me = login("阿明")
        // A team with no members is enough for the organisation picker to list it.
        team(me, "城东设计团")

        val screen = create(R.id.createOrganization, CreateGroupActivity::class.java)
        // For organisations the submit button carries its own label.
        assertEquals("创建关联组织", screen.text(R.id.create_group))
        submit(screen)
        assertEquals("请输入组织名称", toast())
        type(screen, R.id.group_name, "城东联盟")
        type(screen, R.id.group_info, "城东的团队")
        // Toggling the switch must lead to is_open 1 on the server.
        screen.findViewById<SwitchView>(R.id.open_switch).performClick()

        screen.findViewById<View>(R.id.ll_tuan_list).performClick()
        val picker = next(screen, ChooseGroupListActivity::class.java)
        clickRow(picker.findViewById(R.id.groupList), R.id.tv_name, "城东设计团")
        picker.findViewById<View>(R.id.submit).performClick()
        returnResult(picker, screen)
        assertEquals(listOf("城东设计团"), rowTexts(screen.findViewById(R.id.tuan_list), R.id.pin_name))

        submit(screen)
        assertEquals("创建成功", toast())
        val org = api("a/team/orgList", me.token).getAsJsonArray("data").map { it.asJsonObject }
            .first { it.get("name").asString == "城东联盟" }
        assertEquals(1, org.get("is_open").asInt)
        // The organisation's member teams are listed by its org_id.
        assertTrue(listed("a/team/orgsetlist", me, "org_id" to org.get("id").asInt).contains("城东设计团"))
    }

    @Test
    fun thePickersReturnWhatWasChosen() {
        val me = login("阿明")
        listOf("张伟", "李娜").forEach { befriend(me, user(it)) }
        val screen = create(R.id.createUber, CreateGroupActivity::class.java)

        screen.findViewById<View>(R.id.ll_group_name).performClick()
        val names = next(screen, GroupTypeSelectActivity::class.java)
        assertEquals("团名称", names.text(R.id.title))
        // The name picker hides its submit button, so one row click returns the choice at once.
        assertEquals(View.GONE, names.findViewById<View>(R.id.submit).visibility)
        clickRow(names.findViewById(R.id.groupList), R.id.select_name, "技术团")
        returnResult(names, screen)
        assertEquals("技术团", screen.text(R.id.group_name))

        pickFriends(screen, "张伟", "李娜")
        // Reopening the member picker and clicking 张伟 leaves only 李娜. This shows the picker starts
        // from the earlier selection and a click removes a selected friend.
        screen.findViewById<View>(R.id.ll_group_member).performClick()
        val again = next(screen, FriendListActivity::class.java)
        clickRow(again.findViewById(R.id.groupList), R.id.contact_name, "张伟")
        again.findViewById<View>(R.id.submit).performClick()
        returnResult(again, screen)
        assertEquals(listOf("李娜"), rowTexts(screen.findViewById(R.id.member_list), R.id.pin_name))
    }

    /** Picks item [index] of the picker list dialog a tap on [id] opens. */
    private fun pick(screen: Activity, id: Int, index: Int) {
        screen.findViewById<View>(id).performClick()
        // Clicks the list item at `index` in the latest platform AlertDialog, then idles.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).clickOnItem(index)
        idle()
    }

    /** A group-buy screen with one of my teams picked as its type and a deadline next year. */
    private fun pinScreen(me: Who, withDay: Boolean = true): PinActivity {
        team(me, "设计团")
        val pin = create(R.id.createPin, PinActivity::class.java)
        // On the group-buy screen this field opens the type picker, which lists my teams.
        pin.findViewById<View>(R.id.ll_group_member).performClick()
        val types = next(pin, GroupTypeSelectActivity::class.java)
        clickRow(types.findViewById(R.id.groupList), R.id.select_name, "设计团")
        types.findViewById<View>(R.id.submit).performClick()
        returnResult(types, pin)
        // Year item 1, month item 5 and day item 14 are picked; the day is skipped when `withDay`
        // is false, so the missing-deadline check can be reached.
        pick(pin, R.id.year, 1)
        pick(pin, R.id.month, 5)
        if (withDay) pick(pin, R.id.day, 14)
        return pin
    }

    /** Asks for 50 yuan in 5 packages and pays from the wallet. */
    private fun payFiftyForFivePackagesFromTheWallet(pin: PinActivity) {
        type(pin, R.id.package_total, "50")
        type(pin, R.id.package_count, "5")
        // The group-buy button opens a payment dialog, where the wallet is chosen and confirmed.
        pin.findViewById<View>(R.id.pin_group).performClick()
        val pay = ShadowDialog.getLatestDialog()
        pay.findViewById<View>(R.id.wallet).performClick()
        pay.findViewById<View>(R.id.btn_ok).performClick()
        idle()
    }

    @Test
    fun aGroupBuyPaidFromTheWallet() {
        val me = login("阿明")
        // Amounts are in hundredths: the deposit of 10000 shows as 100.00元.
        server.deposit(me.phone, 10000)
        // The WeChat share that follows uses the launcher icon, which the phone would have.
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setApplicationIcon(app.packageName, app.resources.getDrawable(R.mipmap.ic_launcher, null))
        val pin = pinScreen(me)
        assertEquals("余额：100.00元", pin.text(R.id.pin_remain))
        assertEquals(listOf("设计团"), rowTexts(pin.findViewById(R.id.pin_list), R.id.pin_name))
        payFiftyForFivePackagesFromTheWallet(pin)

        assertEquals("发起成功，正准备分享到微信", toast())
        // Paying 50 yuan leaves 10000 − 5000 = 5000.
        assertEquals(5000, api("a/money/amount", me.token).getAsJsonObject("data").get("amount").asInt)
        val campaigns = api("a/team/assembleList", me.token).getAsJsonArray("data")
        val campaign = campaigns.toString()
        assertTrue(campaign, campaign.contains("设计团") && campaign.contains("\"package_num\":5"))
        // end_time is in seconds, so it is multiplied by 1000 before the day of the month is read
        // in the default time zone.
        val end = campaigns[0].asJsonObject.get("end_time").asLong
        val day = java.util.Calendar.getInstance().apply { timeInMillis = end * 1000 }.get(java.util.Calendar.DAY_OF_MONTH)
        assertEquals(pin.text(R.id.day), day.toString())
    }

    @Test
    fun aGroupBuyNeedsATypeADeadlineAndEnoughMoney() {
        val me = login("阿明")
        // With no type chosen, the first check fires before any deadline or amount is looked at.
        val empty = create(R.id.createPin, PinActivity::class.java)
        empty.findViewById<View>(R.id.pin_group).performClick()
        assertEquals("请选择拼团类型", toast())

        val pin = pinScreen(me, withDay = false)
        pin.findViewById<View>(R.id.pin_group).performClick()
        assertEquals("请选择截止日期", toast())

        pick(pin, R.id.day, 14)
        payFiftyForFivePackagesFromTheWallet(pin)
        // No money was deposited, so the wallet payment is refused and no campaign is created.
        assertEquals("余额不足", toast())
        assertEquals("[]", api("a/team/assembleList", me.token).get("data").toString())
    }

    // With the total left empty the campaign starts as a free one
    @Test
    fun aGroupBuyWithNoTotalStartsForFree() {
        val me = login("阿明")
        val pin = pinScreen(me)
        type(pin, R.id.package_count, "3")
        // No payment dialog is answered; the click and idle alone must start the campaign with 3
        // packages.
        pin.findViewById<View>(R.id.pin_group).performClick()
        idle()
        val campaign = api("a/team/assembleList", me.token).get("data").toString()
        assertTrue(campaign, campaign.contains("设计团") && campaign.contains("\"package_num\":3"))
    }
}
