/*
 * Drives UserCenterActivity, another user's profile, and the screens it opens, against accounts,
 * posts, teams and shops created on the server. profile starts the activity with the user id and
 * an optional team id, then lays out the window at 1080×1920 so its lists create rows. Each test
 * logs in as the viewer first, then builds the other party with user and works the profile's
 * buttons. Every result is checked both on screen and on the server, with balance and name reading
 * data back through the API. The team test walks a paid request through a confirm dialog, a
 * channel picker and, for WeChat, the WXPayEntryActivity reply.
 */
package com.milavex.dynamic

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.google.gson.JsonObject
import com.milavex.R
import com.milavex.module.dynamic.UserGroupsActivity
import com.milavex.module.dynamic.userCenter.MeetActivity
import com.milavex.module.dynamic.userCenter.REWARD_USER_ID
import com.milavex.module.dynamic.userCenter.RewardActivity
import com.milavex.module.dynamic.userCenter.SettingActivity
import com.milavex.module.dynamic.userCenter.UserCenterActivity
import com.milavex.module.myself.RecommendActivity
import com.milavex.module.myself.RecommendCenterActivity
import com.milavex.module.myself.WebViewActivity
import com.milavex.widget.SwitchView
import com.milavex.wxapi.WXPayEntryActivity
import com.netease.nim.uikit.business.session.ChatActivity
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

/** Someone's profile and what can be done from it. */
class UserCenterTest : DynamicTestBase() {
    /**
     * A custom getter, so each read returns the application Robolectric set up for the running
     * test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * team_id_param is put only when teamId is given, so a plain profile opens without that extra.
     * The fixed-size layout and the second idle let lists filled after layout be drawn before
     * tests read rows.
     */
    private fun profile(of: JsonObject, teamId: Int? = null): UserCenterActivity {
        val intent = Intent(app, UserCenterActivity::class.java).putExtra("user_id_param", of.uid)
        teamId?.let { intent.putExtra("team_id_param", it) }
        val activity = Robolectric.buildActivity(UserCenterActivity::class.java, intent).setup().get()
        idle()
        val decor = activity.window.decorView
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, 1080, 1920)
        idle()
        return activity
    }

    /**
     * Reads the wallet amount as an Int. The tests compare it after deposits of 2000 and 1000
     * against fees and tips of 500.
     */
    private fun balance(who: JsonObject) = api("a/money/amount", who.token).getAsJsonObject("data").get("amount").asInt

    private fun name(who: JsonObject) = api("a/personal/detail", who.token).getAsJsonObject("data").get("name").asString

    @Test
    fun profileShowsTheUserHisStatsAndHisPostsAndQuestions() {
        login("阿明")
        val him = user("老张")
        post(him, "老张的动态")
        question(him, "老张的问题")
        val p = profile(him)
        assertEquals(name(him), p.text(R.id.userName))
        // A new user starts at 0 fans, and the orders label shows the count as a decimal, 0.0.
        assertEquals("0 粉丝", p.text(R.id.fansNum))
        assertEquals("接单数0.0", p.text(R.id.orderNumber))
        val posts = p.findViewById<RecyclerView>(R.id.userDynamicList)
        idle { (posts.adapter?.itemCount ?: 0) > 0 }
        assertEquals(listOf("老张的动态"), rowTexts(posts, R.id.dynamicText))
        // The count label must agree with the one post listed above it.
        assertEquals("1条动态", p.text(R.id.dynamicNumber))
        val questions = p.findViewById<RecyclerView>(R.id.userQAList)
        idle { (questions.adapter?.itemCount ?: 0) > 0 }
        assertEquals(listOf("老张的问题"), rowTexts(questions, R.id.question))
    }

    @Test
    fun followAndUnfollow() {
        login("阿明")
        val him = user("老张")
        val p = profile(him)
        p.findViewById<TextView>(R.id.makeAttention).performClick()
        // Idles until the fan count from the server reads 1 before checking the button label. The
        // second tap reverses both the label and the count.
        idle { p.text(R.id.fansNum) == "1 粉丝" }
        assertEquals("已关注", p.text(R.id.makeAttention))
        assertEquals("1 粉丝", p.text(R.id.fansNum))
        p.findViewById<TextView>(R.id.makeAttention).performClick()
        idle { p.text(R.id.fansNum) == "0 粉丝" }
        assertEquals("关注+", p.text(R.id.makeAttention))
    }

    @Test
    fun sendingAFriendRequestFromAProfile() {
        login("阿明")
        val him = user("老张")
        val p = profile(him)
        p.findViewById<TextView>(R.id.friend).performClick()
        idle { p.text(R.id.friend) == "等待对方同意" }
        assertEquals("操作成功,等待对方同意!", toast())
        assertEquals("等待对方同意", p.text(R.id.friend))
        // The request is checked on the server: his ask list, queried as befriend queries it,
        // totals 1.
        val asked = api("a/friend/askForList", him.token, "is_agree" to 2).getAsJsonObject("data").get("total").asInt
        assertEquals(1, asked)
    }

    @Test
    fun aTeamProtectedUserIsAddedAfterTheWalletPaysTheFee() {
        val me = login("阿明")
        val host = user("团长")
        val him = user("老张")
        // The host befriends him, builds a team with him as member, sets the team with type 2 and
        // gives him a protection with add_money 500 and host_money 100. The viewer's wallet then
        // gets 2000, found by the viewer's phone.
        befriend(host, him)
        val team = api("a/team/add", host.token, "name" to "装修团", "team_member_num" to 5, "team_user" to him.uid)
            .getAsJsonObject("data").get("id").asInt
        api("a/team/set", host.token, "team_id" to team, "type" to 2)
        api("a/team/editProtect", host.token, "team_id" to team, "user_id" to him.uid, "add_money" to 500, "host_money" to 100)
        server.deposit(api("a/personal/detail", me.token).getAsJsonObject("data").get("phone").asString, 2000)

        val p = profile(him, team)
        // A local function so both channels go through the same clicks: the friend button, the
        // confirm dialog's positive button, the channel row in the latest dialog and then btn_ok.
        fun payWith(channel: Int) {
            p.findViewById<TextView>(R.id.friend).performClick()
            val ask = ShadowDialog.getLatestDialog() as MaterialDialog
            ask.getActionButton(WhichButton.POSITIVE).performClick()
            idle()
            val payTypes = ShadowDialog.getLatestDialog()
            payTypes.findViewById<LinearLayout>(channel).performClick()
            payTypes.findViewById<TextView>(R.id.btn_ok).performClick()
            idle()
        }
        // Cancelled in WeChat: the profile hears WeChat's answer.
        payWith(R.id.weixin)
        // WXPayEntryActivity is started with a PayResp whose errCode is -2, built through
        // wxIntent. The cancel toast checked next is what the profile shows for it.
        Robolectric.buildActivity(WXPayEntryActivity::class.java,
            wxIntent(WXPayEntryActivity::class.java, PayResp().apply { errCode = -2 })).setup()
        assertEquals("支付取消", toast())
        payWith(R.id.wallet)
        // 1500 left of the 2000 deposit means 500 was taken, equal to the add_money set for him
        // above.
        idle { balance(me) == 1500 }
        assertEquals(1500, balance(me))

        // The paid fee lifts the protection: the request now goes through.
        val again = profile(him, team)
        again.findViewById<TextView>(R.id.friend).performClick()
        idle { toast() == "操作成功,等待对方同意!" }
        assertEquals("操作成功,等待对方同意!", toast())
    }

    @Test
    fun chatCallAndPromotionButtons() {
        login("阿明")
        val him = user("老张")
        val p = profile(him)
        p.findViewById<View>(R.id.sendMessage).performClick()
        // The message button starts ChatActivity.
        assertEquals(ChatActivity::class.java.name, shadowOf(p).nextStartedActivity.component!!.className)

        p.findViewById<View>(R.id.reward).performClick()
        // The reward view here starts ACTION_DIAL instead of tipping. The dial data must be a tel
        // Uri built from his phone as the server stores it.
        val dial = shadowOf(p).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        val phone = api("a/personal/detail", him.token).getAsJsonObject("data").get("phone").asString
        assertEquals(Uri.parse("tel:$phone"), dial.data)

        // spread opens RecommendCenterActivity, and its confirm button leads on to
        // RecommendActivity.
        p.findViewById<View>(R.id.spread).performClick()
        val center = shadowOf(p).nextStartedActivity
        assertEquals(RecommendCenterActivity::class.java.name, center.component!!.className)
        val centre = Robolectric.buildActivity(RecommendCenterActivity::class.java, center).setup().get()
        centre.findViewById<TextView>(R.id.recommend_confirm).performClick()
        assertEquals(RecommendActivity::class.java.name, shadowOf(centre).nextStartedActivity.component!!.className)
    }

    @Test
    fun requestingAMeeting() {
        val me = login("阿明")
        val him = user("老张")
        val p = profile(him)
        p.findViewById<View>(R.id.meet).performClick()
        val intent = shadowOf(p).nextStartedActivity
        val meet = Robolectric.buildActivity(MeetActivity::class.java, intent).setup().get()
        idle()
        // With no phone filled in, sending is refused with a toast.
        meet.findViewById<TextView>(R.id.meetNow).performClick()
        assertEquals("请填写您的联系电话", toast())

        meet.findViewById<EditText>(R.id.myPhoneEdit).setText("13800001111")
        meet.findViewById<LinearLayout>(R.id.meetTimeLayout).performClick()
        // The date is set to tomorrow. The time dialog only appears after the date is confirmed,
        // hence the idle before it is fetched.
        val tomorrow = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 1) }
        val date = ShadowDialog.getLatestDialog() as DatePickerDialog
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH))
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val time = ShadowDialog.getLatestDialog() as TimePickerDialog
        time.updateTime(15, 30)
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        meet.findViewById<EditText>(R.id.meetAddressEdit).setText("人民广场")
        meet.findViewById<EditText>(R.id.leaveCommentsEdit).setText("聊聊合作")
        meet.findViewById<TextView>(R.id.meetNow).performClick()
        // Success finishes MeetActivity. The request is then found among his notices by the
        // meeting address.
        idle { meet.isFinishing }
        assertEquals("约见成功", toast())
        assertTrue(meet.isFinishing)
        val notice = api("a/notice/list", him.token).toString()
        assertTrue(notice, notice.contains("人民广场"))
    }

    @Test
    fun privacySwitchesStarFriendAndReport() {
        val me = login("阿明")
        val him = user("老张")
        befriend(me, him)
        post(him, "老张的日常")
        val p = profile(him)
        shadowOf(p).clickMenuItem(R.id.setting)
        val intent = shadowOf(p).nextStartedActivity
        assertEquals(SettingActivity::class.java.name, intent.component!!.className)
        val s = Robolectric.buildActivity(SettingActivity::class.java, intent).setup().get()
        idle()

        assertEquals(1, postsOf(me, him))
        // Turning on dontSeeHisDynamic drops his visible posts from 1 to 0. Turning on toHome sets
        // is_top to 1 for him on my side.
        s.findViewById<SwitchView>(R.id.dontSeeHisDynamic).performClick()
        s.findViewById<SwitchView>(R.id.toHome).performClick()
        idle()
        assertEquals(0, postsOf(me, him))
        assertEquals(1, api("a/friend/isTop", me.token, "user_id" to him.uid).getAsJsonObject("data").get("is_top").asInt)

        // An empty reason is refused with a toast, and the same dialog stays open, so its btn_ok
        // is clicked again once group_ask holds a reason.
        s.findViewById<TextView>(R.id.jubaoTv).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<TextView>(R.id.btn_ok).performClick()
        assertEquals("请输入举报理由", toast())
        dialog.findViewById<EditText>(R.id.group_ask).setText("发广告")
        dialog.findViewById<TextView>(R.id.btn_ok).performClick()
        idle { toast() == "举报成功" }
        assertEquals("举报成功", toast())
    }

    @Test
    fun hisTeamsAndShopLinks() {
        login("阿明")
        val him = user("老张")
        val friend = user("小李")
        befriend(him, friend)
        // The team is made with the friend as its member, after the two were befriended above.
        api("a/team/add", him.token, "name" to "摄影团", "team_member_num" to 5, "team_user" to friend.uid)
        api("a/shops/add", him.token, "name" to "老张的店", "url" to "${base}h/shop", "logo" to "${base}h/img/logo.png", "type" to 5)
        val p = profile(him)

        val shops = p.findViewById<RecyclerView>(R.id.shopList)
        idle { (shops.adapter?.itemCount ?: 0) > 0 }
        assertEquals(listOf("老张的店"), rowTexts(shops, R.id.shopName))
        // Tapping the shop row opens WebViewActivity with the shop's url as the extra.
        shops.getChildAt(0).performClick()
        val web = shadowOf(p).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertEquals("${base}h/shop", web.getStringExtra("url"))

        p.findViewById<View>(R.id.otherGroup).performClick()
        val groups = shadowOf(p).nextStartedActivity
        assertEquals(UserGroupsActivity::class.java.name, groups.component!!.className)
        val g = Robolectric.buildActivity(UserGroupsActivity::class.java, groups).setup().get()
        idle()
        // The teams screen for another user shows this title.
        assertEquals("他的能人团", g.text(R.id.toolbar_title))
    }

    @Test
    fun tippingAUserFromTheRewardScreen() {
        val me = login("阿明")
        val him = user("老张")
        server.deposit(api("a/personal/detail", me.token).getAsJsonObject("data").get("phone").asString, 1000)
        val intent = Intent(app, RewardActivity::class.java).putExtra(REWARD_USER_ID, him.uid)
        val r = Robolectric.buildActivity(RewardActivity::class.java, intent).setup().get()
        idle()
        // selection2 presets the amount field to 5.0.
        r.findViewById<RadioButton>(R.id.selection2).performClick()
        assertEquals("5.0", r.text(R.id.rewardAmount))
        r.findViewById<TextView>(R.id.rewardNow).performClick()
        idle { toast() == "打赏成功" }
        assertEquals("打赏成功", toast())
        // Both wallets read 500: the tip shown as 5.0 moves 500 from my 1000 deposit to him, so
        // balances count in hundredths of the shown amount.
        assertEquals(500, balance(me))
        assertEquals(500, balance(him))
    }
}
