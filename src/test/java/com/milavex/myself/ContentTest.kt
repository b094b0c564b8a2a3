/*
 * Drives the content screens of the myself area under Robolectric, each test starting from a fresh
 * account made by login(), with data created straight through api() calls. A test builds an
 * activity, lets queued work run with idle(), acts on its views or dialogs, and then checks both
 * what the screen shows and what the backend returns. The WeChat and search tests build several
 * activities in turn, because the state they check outlives a single screen.
 */
package com.milavex.myself

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.milavex.R
import com.milavex.module.friend.PinActivity
import com.milavex.module.myself.BoardActivity
import com.milavex.module.myself.MyDynamic2Activity
import com.milavex.module.myself.RecommendActivity
import com.milavex.module.myself.RecommendCenterActivity
import com.milavex.module.myself.fragment.MyDynamicFragment
import com.milavex.module.plaza.SearchActivity
import com.milavex.module.plaza.TaskListHolder
import com.milavex.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** My posts, the message board, the promotion pages, shares and search history. */
class ContentTest : MyselfTestBase() {

    @Test
    fun myPostsAreListedAndALongPressDeletesOne() {
        val me = login("小明")
        val friend = user("小红")
        api("a/forum/forumPublish", me.token, "imgtype" to 0, "info" to "今天去爬山", "img" to "", "address" to "")
        // The friend's post shows that the list is filtered to the logged-in user, since exactly
        // one row is expected below.
        api("a/forum/forumPublish", friend.token, "imgtype" to 0, "info" to "别人的动态", "img" to "", "address" to "")

        val mine = Robolectric.buildActivity(MyDynamic2Activity::class.java).setup().get()
        idle()
        // The posts sit in a MyDynamicFragment inside the activity, so the list is looked up in
        // the fragment's view.
        val fragment = mine.supportFragmentManager.fragments.first { it is MyDynamicFragment }
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.dynamic_mitem)
        idle { (list.adapter?.itemCount ?: 0) > 0 }
        assertEquals(listOf("今天去爬山"), rowTexts(list, R.id.dynamicText))

        // The list goes through laidOut before getChildAt(0), as a RecyclerView has no child rows
        // until it is laid out; the long press opens an AlertDialog whose positive button confirms
        // the delete.
        laidOut(list).getChildAt(0).performLongClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle { list.adapter!!.itemCount == 0 }

        assertEquals(0, list.adapter!!.itemCount)
        // The server total must also drop to 0, so the delete reached the backend and not only the
        // adapter.
        assertEquals(0, api("a/forum/getList", me.token, "user_id" to me.uid).getAsJsonObject("data").get("total").asInt)
    }

    @Test
    fun aBoardNoticeIsShownAndAReplyIsAddedToIt() {
        val me = login("小明")
        val guest = user("访客")
        // The board notice comes only from this meet request, set one hour ahead (3600_000 ms);
        // the test never creates the notice directly.
        api("a/set/meet", guest.token, "time" to System.currentTimeMillis() + 3600_000, "user_id" to me.uid,
            "address" to "咖啡馆", "phone" to "13800000000")

        val board = Robolectric.buildActivity(BoardActivity::class.java).setup().get()
        val list = board.findViewById<RecyclerView>(R.id.boardList)
        idle { (list.adapter?.itemCount ?: 0) > 0 }
        assertTrue(rowTexts(list, R.id.board_title).single().contains("请求约见您"))
        assertEquals(listOf("0条"), rowTexts(list, R.id.board_count))

        laidOut(list).getChildAt(0).findViewById<View>(R.id.board_ask).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // OK with the field still empty must be refused with a toast and leave the dialog open,
        // which is why the same dialog is reused for the real reply.
        dialog.findViewById<View>(R.id.btn_ok).performClick()
        assertEquals("请输入提问内容", toast())
        dialog.findViewById<EditText>(R.id.group_ask).setText("好的，周五见")
        dialog.findViewById<View>(R.id.btn_ok).performClick()
        idle { rowTexts(list, R.id.board_count) == listOf("1条") }

        assertEquals(listOf("1条"), rowTexts(list, R.id.board_count))
        val notice = api("a/notice/list", me.token).getAsJsonArray("data")[0].asJsonObject
        // The first notice's first reply on the server must carry the typed text.
        assertEquals("好的，周五见", notice.getAsJsonArray("reply")[0].asJsonObject.get("info").asString)
    }

    @Test
    fun thePromotionCentreOpensTheInvitePage() {
        login("小明")
        val center = Robolectric.buildActivity(RecommendCenterActivity::class.java).setup().get()
        assertTrue(center.text(R.id.tv_pmtg).contains("99"))

        center.findViewById<View>(R.id.recommend_confirm).performClick()
        // The invite page is built from the very intent the centre started; its setup passing
        // without an exception is the whole check for it.
        val invite = shadowOf(center).nextStartedActivity
        assertEquals(RecommendActivity::class.java.name, invite.component!!.className)
        Robolectric.buildActivity(RecommendActivity::class.java, invite).setup()
    }

    @Test
    fun aWeChatShareAnswerIsShownAndClosesTheWaitingCampaignScreen() {
        login("小明")
        val campaign = Robolectric.buildActivity(PinActivity::class.java).setup().get()
        // The campaign screen is set up and idled before the share answer arrives, because that
        // answer is expected to close it.
        idle()

        val entry = Robolectric.buildActivity(WXEntryActivity::class.java,
            wxIntent(WXEntryActivity::class.java, SendMessageToWX.Resp().apply { errCode = 0 })).setup().get()
        assertEquals("分享成功", toast())
        assertTrue(entry.isFinishing)

        // The campaign screen only reports finishing once the main looper's clock has moved on by
        // two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(campaign.isFinishing)

        Robolectric.buildActivity(WXEntryActivity::class.java,
            wxIntent(WXEntryActivity::class.java, SendMessageToWX.Resp().apply { errCode = -2 })).setup()
        assertEquals("取消分享", toast())
    }

    @Test
    fun aSearchKeyIsRememberedForItsTypeUntilTheHistoryIsCleared() {
        val me = login("小明")
        task(me, "上门修电脑")
        // A local function, so each SearchActivity gets an identical fresh intent with the search
        // type, holder class and row layout.
        fun search() = Intent(org.robolectric.RuntimeEnvironment.getApplication(), SearchActivity::class.java)
            .putExtra("search_type", 6).putExtra("search_holder", TaskListHolder::class.java)
            .putExtra("result_item_layout", R.layout.item_task_list)

        val first = Robolectric.buildActivity(SearchActivity::class.java, search()).setup().get()
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.emptyHistory).visibility)
        val edit = first.findViewById<EditText>(R.id.searchEdit)
        edit.setText("电脑")
        // The IME search action runs the search and records the key.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idle()

        // A new activity still lists the key, so the history outlives the screen that recorded it.
        val again = Robolectric.buildActivity(SearchActivity::class.java, search()).setup().get()
        val keys = again.findViewById<RecyclerView>(R.id.historyKey)
        assertEquals(listOf("电脑"), rowTexts(keys, R.id.keyTv))

        again.findViewById<View>(R.id.clearHistory).performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.emptyHistory).visibility)
        // A third instance confirms the clear was stored, not just shown as empty in the screen
        // that did it.
        val third = Robolectric.buildActivity(SearchActivity::class.java, search()).setup().get()
        assertEquals(View.VISIBLE, third.findViewById<View>(R.id.emptyHistory).visibility)
    }
}
