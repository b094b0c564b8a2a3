/*
 * Checks the main screen and the entry screen that a tapped NIM notification opens. The main
 * screen is built after a login, with location, phone state, storage, camera and call permissions
 * granted. Back is sent twice through onKeyDown to check the exit toast and then the finish.
 * NotificationEntryTest logs into the NIM UI kit, puts a tip message for one session into the
 * notify extra, and builds EmptyActivity from that intent, which starts the chat and finishes.
 */
package com.milavex.login

import android.Manifest
import android.content.Intent
import android.view.KeyEvent
import com.milavex.AppTest
import com.milavex.MainActivity
import com.milavex.module.message.EmptyActivity
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.auth.LoginInfo
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The main screen (location report, tabs, double Back to exit). */
class MainScreenTest : AppTest() {

    @Test
    fun mainScreenShowsFiveTabsAndExitsOnSecondBack() {
        loginApp("13800000011")
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // The bottom bar, read through its synthetic property, opens on the plaza tab.
        assertEquals(2, main.bottomBar.currentSelectedPosition)
        // The first Back only shows the toast, and a second Back sent right after finishes the
        // activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals("再按一次退出程序", lastToast())
        assertFalse(main.isFinishing)
        main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(main.isFinishing)
    }
}

/** A tapped NIM notification opens the sender's chat, or the team's. */
class NotificationEntryTest : AppTest() {

    /** The notification screen opened, as logged-in mv77, for a message of the session. */
    private fun tapNotification(sessionId: String, type: SessionTypeEnum): EmptyActivity {
        // The chat's session id for a P2P message is checked against this account, so the login
        // must come before the screen is built.
        NimUIKit.login(LoginInfo("mv77", "t"), null)
        val message = MessageBuilder.createTipMessage(sessionId, type)
        // The notification content is passed as a list holding one message.
        val intent = Intent().putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", arrayListOf(message))
        return Robolectric.buildActivity(EmptyActivity::class.java, intent).setup().get()
    }

    @Test
    fun notificationOpensChatWithSender() {
        val entry = tapNotification("mv78", SessionTypeEnum.P2P)
        val chat = shadowOf(entry).nextStartedActivity
        assertEquals("com.netease.nim.uikit.business.session.ChatActivity", chat.component?.className)
        // For a P2P tip the session id is the logged-in account, not mv78, the session the message
        // was built for.
        assertEquals("mv77", chat.getStringExtra("com.netease.nim.uikit.EXTRA_SESSION_ID"))
        assertTrue(entry.isFinishing)
    }

    @Test
    fun teamNotificationOpensTheTeamChat() {
        val entry = tapNotification("2000042", SessionTypeEnum.Team)
        // For a team message the session id stays the team id that the message was built with.
        assertEquals("2000042", shadowOf(entry).nextStartedActivity.getStringExtra("com.netease.nim.uikit.EXTRA_SESSION_ID"))
    }
}
