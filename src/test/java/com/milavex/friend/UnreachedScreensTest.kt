/*
 * Opens two screens directly: the contact picker, which must list my friends and return the tapped
 * one, and the group member screen, which is checked only for its title. The picker returns a JSON
 * contact in the ret_data extra, which is parsed with Gson into ContactItem and matched by user
 * id.
 */
package com.milavex.friend

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.milavex.R
import com.milavex.module.dynamic.GroupMembersActivity
import com.milavex.module.friend.entity.ContactItem
import com.milavex.module.myself.ContactSelectActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Screens nothing in the app starts, opened directly. */
class UnreachedScreensTest : FriendTestBase() {

    @Test
    fun selectingAContactReturnsIt() {
        val me = login("阿明")
        val zhang = user("张伟")
        befriend(me, zhang)
        befriend(me, user("李娜"))

        val select = open(ContactSelectActivity::class.java)
        assertEquals("好友列表", select.text(R.id.title))
        val list = select.findViewById<RecyclerView>(R.id.groupList)
        // Compared as a set, so the row order is not checked.
        assertEquals(setOf("张伟", "李娜"), rowTexts(list, R.id.select_name).toSet())
        clickRow(list, R.id.select_name, "张伟")

        // A single tap finishes the picker at once with RESULT_OK.
        assertTrue(select.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(select).resultCode)
        val chosen = Gson().fromJson(shadowOf(select).resultIntent.getStringExtra("ret_data"), ContactItem::class.java)
        assertEquals(zhang.id, chosen.user_id)
    }

    @Test
    fun theGroupMembersScreenShowsItsTitle() {
        val members = open(GroupMembersActivity::class.java)
        assertEquals("群成员", members.text(R.id.toolbar_title))
    }
}
