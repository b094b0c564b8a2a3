/*
 * Robolectric tests of an organisation's info page, its admin list and the two red-envelope
 * screens. Organisations and invitations are created through backend api calls under the founder's
 * or admin's token. The founder then logs in, and OrgInfoActivity is opened with the org_id extra.
 * A rename is checked twice: on the page label, and by reading the organisation back from the
 * backend with orgsetlist, so it must reach the server.
 */
package com.milavex.message

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import com.google.gson.JsonObject
import com.milavex.R
import com.milavex.module.message.im.OrgInfoActivity
import com.milavex.module.message.im.OrgListActivity
import com.milavex.module.message.im.RedEnvelopesActivity
import com.milavex.module.message.im.RedEnvelopesListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** An organisation's page, its lists, and the red-envelope screens. */
class OrgTest : MessageTest() {

    /**
     * Creates the organisation as founder and returns the id field of the response's data.
     */
    private fun newOrg(founder: JsonObject, name: String): Int =
            api("a/team/orgcreate", token(founder), "name" to name)["data"].asJsonObject["id"].asInt

    /**
     * Opens the info page with the org_id extra and runs pending main-looper work once before
     * returning it.
     */
    private fun orgInfo(orgId: Int): OrgInfoActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), OrgInfoActivity::class.java).putExtra("org_id", orgId)
        val activity = open(OrgInfoActivity::class.java, intent)
        idle()
        return activity
    }

    /**
     * Reads the organisation's name back from the backend, independent of what the screen shows.
     */
    private fun orgName(founder: JsonObject, orgId: Int) =
            api("a/team/orgsetlist", token(founder), "org_id" to orgId)["data"].asJsonObject["name"].asString

    @Test
    fun renamingTheOrganisationShowsAndKeepsTheNewName() {
        val founder = newUser("会长老高")
        val orgId = newOrg(founder, "校友会")
        loginAs(founder)

        val info = orgInfo(orgId)
        assertTrue(idle { info.findViewById<TextView>(R.id.org_name).text.toString() == "校友会" })
        info.findViewById<View>(R.id.org_name).performClick()
        val dialog = latestDialog() as MaterialDialog
        // The rename dialog's input field gets the new name, and the positive button submits it.
        dialog.getInputField().setText("北京校友会")
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        assertTrue(idle { info.findViewById<TextView>(R.id.org_name).text.toString() == "北京校友会" })
        assertEquals("北京校友会", orgName(founder, orgId))
    }

    // an organisation without member teams says so
    @Test
    fun viewingTeamsOfAnOrganisationWithoutAnyShowsAMessage() {
        val founder = newUser("会长老夏")
        val orgId = newOrg(founder, "户外协会")
        loginAs(founder)

        val info = orgInfo(orgId)
        // The count 0个 means no member teams, so tapping it must show the toast and start no
        // screen.
        assertTrue(idle { info.findViewById<TextView>(R.id.org_number).text.toString() == "0个" })
        info.findViewById<View>(R.id.org_number).performClick()
        assertEquals("不存在关联组织", toastText())
        assertEquals(null, shadowOf(info).nextStartedActivity)
    }

    @Test
    fun adminListShowsTheOrganisationsAdmins() {
        val founder = newUser("会长老蔡")
        val admin = newUser("干事小田")
        val orgId = newOrg(founder, "志愿者协会")
        api("a/team/inviteUser", token(founder), "org_id" to orgId, "user_ids" to id(admin))
        // first takes the single pending invitation just sent to admin; it throws if the list is
        // empty.
        val invitation = api("a/team/orgagreeList", token(admin))["data"].asJsonArray.first().asJsonObject
        api("a/team/orgagree", token(admin), "agree_id" to invitation["id"].asInt)
        loginAs(founder)

        val info = orgInfo(orgId)
        // The admin count is 2: the founder plus the invited admin who agreed.
        assertTrue(idle { info.findViewById<TextView>(R.id.admin_number).text.toString() == "2人" })
        info.findViewById<View>(R.id.admin_number).performClick()
        val started = shadowOf(info).nextStartedActivity
        assertEquals(OrgListActivity::class.java.name, started.component!!.className)
        // The KEY_MODE extra KEY_ADMIN is what the info page sends for the admin list.
        assertEquals("KEY_ADMIN", started.getStringExtra("KEY_MODE"))

        val admins = open(OrgListActivity::class.java, parceled(started))
        val list = admins.findViewById<RecyclerView>(R.id.uberlist)
        // The names are compared as sets, so the order of rows does not matter.
        assertTrue(idle { rows(list, R.id.uberName).toSet() == setOf("会长老蔡", "干事小田") })
    }

    // nothing in the app opens them; each shows its own screen
    @Test
    fun redEnvelopeScreensShowTheirTitles() {
        // Both screens are opened without an intent, and each must show its own title text.
        val envelopes = open(RedEnvelopesActivity::class.java)
        assertTrue(texts(envelopes).contains("红包"))
        val records = open(RedEnvelopesListActivity::class.java)
        assertTrue(texts(records).contains("红包记录"))
    }
}
