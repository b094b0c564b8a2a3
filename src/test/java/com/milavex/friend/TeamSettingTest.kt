/*
 * Exercises the team settings screen from end to end. This covers showing and editing the intro
 * and member limit, adding and moving members through the friend picker, starting the team chat,
 * leaving a team, and reading the share QR code. Each test opens the member list with a type 1
 * intent and clicks its settings icon, then follows each started activity with next and hands
 * results back with returnResult, so the settings screen updates only after a child's result is
 * delivered. Server state is read back through setDetail and the member and team lists, and the QR
 * bitmap is decoded with ZXing and compared to the stored qr_code.
 */
package com.milavex.friend

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.milavex.R
import com.milavex.module.friend.ContactGroupBarcodeActivity
import com.milavex.module.friend.ContactGroupSettingActivity
import com.milavex.module.friend.ContactListActivityV2
import com.milavex.module.friend.FriendListActivity
import com.milavex.module.friend.GroupListActivity
import com.milavex.module.myself.InfoEditActivity
import com.netease.nim.uikit.business.session.ChatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A team's settings screen, and sharing its QR code. */
class TeamSettingTest : FriendTestBase() {

    /** The settings of a team, opened from its member list's settings icon. */
    private fun settings(teamId: Int): ContactGroupSettingActivity {
        // No user_from_id is set here, and the screen is always opened with type 1, ISME 1 and the
        // same title, whatever the team.
        val intent = Intent(RuntimeEnvironment.getApplication(), ContactListActivityV2::class.java)
            .putExtra("team_type", 1).putExtra("team_id", teamId).putExtra("ISME", 1)
            .putExtra("KEY_CONTACT_TITLE", "设计团")
        val v2 = open(ContactListActivityV2::class.java, intent)
        v2.findViewById<View>(R.id.group_setting).performClick()
        return next(v2, ContactGroupSettingActivity::class.java)
    }

    private fun strip(s: ContactGroupSettingActivity) = s.findViewById<RecyclerView>(R.id.member_list)

    /** Edits one row through InfoEditActivity and brings the answer back. */
    private fun edit(s: ContactGroupSettingActivity, row: Int, value: String) {
        // The row starts InfoEditActivity, and the typed value reaches the settings screen only
        // after returnResult passes the editor's result back.
        s.findViewById<View>(row).performClick()
        val editor = next(s, InfoEditActivity::class.java)
        editor.findViewById<EditText>(R.id.editText).setText(value)
        editor.findViewById<View>(R.id.submit).performClick()
        idle()
        // Submitting must finish the editor before its result is handed over.
        assertTrue(editor.isFinishing)
        returnResult(editor, s)
    }

    /**
     * Reads the team's stored detail as the given user; the info, member_num, team_acc_id and
     * qr_code fields checked in this class come from here.
     */
    private fun setting(who: Who, teamId: Int) = api("a/team/setDetail", who.token, "team_id" to teamId).getAsJsonObject("data")

    @Test
    fun theSettingsShowTheTeamAndSaveItsIntroAndLimit() {
        val me = login("阿明")
        val zhang = user("张伟")
        befriend(me, zhang)
        // limit sets the member limit that the settings screen shows as 20.
        val t = team(me, "设计团", zhang, limit = 20)

        val s = settings(t)
        // The owner counts as a member, so one added friend gives 2位.
        assertEquals("2位", s.text(R.id.member_count))
        assertEquals("设计团 简介", s.text(R.id.group_intro))
        assertEquals("20", s.text(R.id.group_limit))
        // The owner sees the dissolve label, while a plain member sees the quit label, as the chat
        // test shows.
        assertEquals("解散能人团", s.text(R.id.group_quit))
        // The strip lists the members first, then the add and move entries.
        assertEquals(listOf("阿明", "张伟", "添加", "移动"), rowTexts(strip(s), R.id.pin_name))

        edit(s, R.id.ll_group_intro, "专做品牌设计")
        edit(s, R.id.ll_group_limit, "30")
        assertEquals("专做品牌设计", s.text(R.id.group_intro))
        assertEquals("30", s.text(R.id.group_limit))
        assertEquals("专做品牌设计", setting(me, t).get("info").asString)
        // The limit is typed as text but read back from the server as the number 30.
        assertEquals(30, setting(me, t).get("member_num").asInt)
    }

    @Test
    fun addingAndMovingMembers() {
        val me = login("阿明")
        val zhang = user("张伟")
        val li = user("李娜")
        befriend(me, zhang)
        befriend(me, li)
        val t = team(me, "设计团", zhang)
        // A second team of mine with no members, used as the move target.
        val other = team(me, "运营团")

        val s = settings(t)
        clickRow(strip(s), R.id.pin_name, "添加")
        val add = next(s, FriendListActivity::class.java)
        val friends = add.findViewById<RecyclerView>(R.id.groupList)
        // Only friends not yet in the team are offered, so the friend already inside is left out.
        assertEquals(listOf("李娜"), rowTexts(friends, R.id.contact_name))
        clickRow(friends, R.id.contact_name, "李娜")
        add.findViewById<View>(R.id.submit).performClick()
        returnResult(add, s)
        // The count rises to 3 only after the picker's result has been returned.
        assertEquals("3位", s.text(R.id.member_count))
        assertTrue(listed("a/team/listMember", me, "team_id" to t, "team_type" to 1).contains("李娜"))

        clickRow(strip(s), R.id.pin_name, "移动")
        val move = next(s, FriendListActivity::class.java)
        clickRow(move.findViewById(R.id.groupList), R.id.contact_name, "张伟")
        move.findViewById<View>(R.id.submit).performClick()
        val target = next(move, GroupListActivity::class.java)
        assertEquals("移动到", target.text(R.id.contact_title))
        // The target team is chosen in GroupListActivity; its result goes back to the picker
        // first, and the picker's result then goes to settings.
        tapRow(target.findViewById<ExpandableListView>(R.id.orderList), "运营团")
        returnResult(target, move)
        returnResult(move, s)

        // The moved friend leaves the strip while the added one stays, and the server lists him
        // only in the other team.
        assertEquals(listOf("阿明", "李娜", "添加", "移动"), rowTexts(strip(s), R.id.pin_name))
        assertTrue(listed("a/team/listMember", me, "team_id" to other, "team_type" to 1).contains("张伟"))
        assertFalse(listed("a/team/listMember", me, "team_id" to t, "team_type" to 1).contains("张伟"))
    }

    @Test
    fun chattingInAndLeavingTheTeam() {
        val me = login("阿明")
        val host = user("老板")
        befriend(host, me)
        val t = team(host, "设计团", me)

        val s = settings(t)
        assertEquals("退出能人团", s.text(R.id.group_quit))
        s.findViewById<View>(R.id.start_chat).performClick()
        val chat = shadowOf(s).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component?.className)
        // The chat opens with the team's NIM account id from setDetail as its session id.
        assertEquals(setting(host, t).get("team_acc_id").asString, chat.getStringExtra("com.netease.nim.uikit.EXTRA_SESSION_ID"))

        s.findViewById<View>(R.id.group_quit).performClick()
        idle()
        assertTrue(s.isFinishing)
        // Leaving removes the team from my list but not from the host's.
        assertFalse(listed("a/team/list", me).contains("设计团"))
        assertTrue(listed("a/team/list", host).contains("设计团"))
    }

    @Test
    fun theQrCodeCarriesTheTeamsShareLink() {
        val me = login("阿明")
        // A team with no members is enough for the code.
        val t = team(me, "设计团")

        val s = settings(t)
        s.findViewById<View>(R.id.contact_group_barcode).performClick()
        val code = next(s, ContactGroupBarcodeActivity::class.java)
        assertEquals("阿明的设计团", code.text(R.id.group_owner))
        val bitmap = (code.findViewById<ImageView>(R.id.contact_group_qrcode).drawable as BitmapDrawable).bitmap
        // The bitmap is decoded rather than compared pixel by pixel, so any image that encodes the
        // same text passes.
        assertEquals(setting(me, t).get("qr_code").asString, decode(bitmap))

        code.findViewById<View>(R.id.share_uber).performClick()
        assertEquals("已复制", toast())
        val clip = code.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The share button puts the same text that the QR code holds onto the clipboard.
        assertEquals(decode(bitmap), clip.primaryClip!!.getItemAt(0).text.toString())
    }

    private fun decode(bitmap: Bitmap): String {
        // getPixels fills one ARGB int per pixel in row order with a stride equal to the width,
        // which is the layout RGBLuminanceSource reads.
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        // HybridBinarizer turns luminance into black and white, and QRCodeReader throws when no
        // code is found, which fails the test.
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
    }
}
