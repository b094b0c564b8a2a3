/*
 * Robolectric tests of the message tab's conversation list, the chat screen, the assistant notice
 * screen and message search. Each test first builds data through the backend: users from newUser,
 * and messages sent with say. It then calls loginAs for the user under test, opens screens with
 * open, and finds rows by their text with rows and row. Assertions check visible text, the intents
 * recorded on Robolectric's activity shadows, or the list order. The order of steps matters: say
 * logs the IM service in as the sender, so loginAs for the viewer must follow every say.
 */
package com.milavex.message

import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.getRecyclerView
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.customview.getCustomView
import com.milavex.R
import com.milavex.module.message.MsgAssistantActivity
import com.milavex.module.plaza.SearchActivity
import com.milavex.module.plaza.viewHolder.SearchHolder
import com.netease.nim.uikit.business.session.ChatActivity
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The conversation list of the message tab, chats, the assistant and message search. */
class ConversationTest : MessageTest() {

    /**
     * Returns the last-message preview of each attached row, top to bottom. rows first measures
     * the list and lays it out at 1080x4000, so only rows that fit that height are read.
     */
    private fun conversations(list: RecyclerView) = rows(list, R.id.conversationContent)

    /**
     * Clicks the MaterialDialog list item whose md_title text equals text, then runs pending
     * main-looper work. row uses first, so it throws NoSuchElementException when no item shows
     * that text.
     */
    private fun chooseItem(dialog: MaterialDialog, text: String) {
        val items = dialog.getRecyclerView()
        row(items, com.afollestad.materialdialogs.R.id.md_title, text).performClick()
        idle()
    }

    @Test
    fun recentListShowsUnreadCountAndDeletesAConversation() {
        val me = newUser("阿甲")
        val friend = newUser("阿乙")
        val other = newUser("阿卯")
        // other speaks before friend, so with newest-first ordering friend's row, which shows its
        // last line, is expected on top.
        say(other, accid(me), "收到")
        say(friend, accid(me), "晚上一起吃饭")
        say(friend, accid(me), "七点见")
        // Logged in only after all say calls, since each say switches the IM login to the sender.
        loginAs(me)

        val (_, list) = messageTab()
        assertTrue(idle { conversations(list) == listOf("七点见", "收到") })
        val row = row(list, R.id.conversationContent, "七点见")
        // friend sent two lines that me has not opened, so the unread badge reads 2 rather than 1.
        assertEquals("2", row.findViewById<TextView>(R.id.unReadNum).text.toString())

        // The long press opens the row's option dialog, and 删除 is chosen from it; only other's
        // conversation may remain afterwards.
        row.performLongClick()
        chooseItem(latestDialog() as MaterialDialog, "删除")
        // settle is used instead of idle so that work posted with a delay of up to two seconds
        // also runs before the list is read again.
        settle()
        assertEquals(listOf("收到"), conversations(list))
    }

    // pinning a chat puts it above newer ones
    @Test
    fun pinnedConversationStaysOnTop() {
        val me = newUser("阿丙")
        val old = newUser("阿丁")
        val recent = newUser("阿戊")
        // old speaks first, so the unpinned order puts recent on top, as the first assertion
        // checks before pinning.
        say(old, accid(me), "早先的话")
        say(recent, accid(me), "新近的话")
        loginAs(me)

        val (_, list) = messageTab()
        assertTrue(idle { conversations(list) == listOf("新近的话", "早先的话") })
        row(list, R.id.conversationContent, "早先的话").performLongClick()
        // After choosing 置顶该聊天, old's row must lead even though its message is older than
        // recent's.
        chooseItem(latestDialog() as MaterialDialog, "置顶该聊天")
        settle()
        assertEquals(listOf("早先的话", "新近的话"), conversations(list))
    }

    @Test
    fun replyInP2PChatReachesTheOtherSideAsUnread() {
        val me = newUser("阿己")
        val friend = newUser("阿庚")
        say(friend, accid(me), "在吗")
        loginAs(me)

        val (main, list) = messageTab()
        assertTrue(idle { conversations(list).contains("在吗") })
        row(list, R.id.conversationContent, "在吗").performClick()
        // A tap starts ChatActivity rather than showing it, so the started intent is read from the
        // shadow and then opened through parceled, which mirrors how a device hands extras between
        // screens.
        val started = shadowOf(main).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, started.component!!.className)

        val chat = open(ChatActivity::class.java, parceled(started))
        // The first EditText under the decor view serves as the input box. The Button whose text
        // is 发送 is the one that sends.
        chat.window.decorView.viewsOf(EditText::class.java).first().setText("在的")
        chat.window.decorView.viewsOf(Button::class.java).first { it.text == "发送" }.performClick()
        idle()
        // A sent line is expected to appear with the 我： prefix; endsWith allows any text placed
        // before it in the same TextView.
        assertTrue(texts(chat).any { it.endsWith("我：在的") })

        // the other side sees the reply in its list, unread
        loginAs(friend)
        // A second MainActivity is opened under friend's login. The first one stays open until
        // closeScreens destroys both after the test.
        val (_, theirList) = messageTab()
        assertTrue(idle { conversations(theirList).contains("在的") })
        // The single reply is unread on friend's side, so its badge reads 1.
        assertEquals("1", row(theirList, R.id.conversationContent, "在的")
                .findViewById<TextView>(R.id.unReadNum).text.toString())
    }

    // a team conversation opens the team chat
    @Test
    fun teamConversationOpensTeamChat() {
        val owner = newUser("团长甲")
        val member = newUser("团员乙")
        // newTeam befriends member with owner before creating the team. tid is the IM session id
        // and is used as the say target.
        val (tid, _) = newTeam(owner, "周末爬山团", member)
        // SessionTypeEnum.Team sends into the team session instead of a P2P one.
        say(owner, tid, "周六八点集合", SessionTypeEnum.Team)
        loginAs(member)

        val (main, list) = messageTab()
        assertTrue(idle { conversations(list).contains("周六八点集合") })
        // For a team row the title is the team's name, not the sender's.
        assertEquals("周末爬山团", row(list, R.id.conversationContent, "周六八点集合")
                .findViewById<TextView>(R.id.conversationTitle).text.toString())
        row(list, R.id.conversationContent, "周六八点集合").performClick()
        val started = shadowOf(main).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, started.component!!.className)
        // The chat intent must carry the team's tid as its session id extra.
        assertEquals(tid, started.getStringExtra("com.netease.nim.uikit.EXTRA_SESSION_ID"))
    }

    // the chat's file action sends a picked file
    @Test
    fun fileActionSendsAPickedFile() {
        val me = newUser("阿寅")
        val friend = newUser("阿辰")
        loginAs(me)
        val app = RuntimeEnvironment.getApplication()
        // Both storage permissions are granted on the application shadow before the chat opens. A
        // known file is then written into external storage so that the file dialog has an entry to
        // list.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val dir = android.os.Environment.getExternalStorageDirectory().apply { mkdirs() }
        java.io.File(dir, "报价单.txt").writeText("单价 12 元")

        // The chat is opened directly with friend's accid and the type string P2P; no earlier
        // messages are needed.
        val intent = Intent(app, ChatActivity::class.java)
                .putExtra("com.netease.nim.uikit.EXTRA_SESSION_ID", accid(friend))
                .putExtra("com.netease.nim.uikit.EXTRA_SESSION_TYPE", "P2P")
        val chat = open(ChatActivity::class.java, intent)
        chat.window.decorView.viewsOf(Button::class.java).first { it.text == "文件" }.performClick()
        val dialog = latestDialog() as MaterialDialog
        // The file dialog's custom view holds the files list RecyclerView, and its rows are
        // matched by the name TextView.
        val files = dialog.getCustomView().findViewById<RecyclerView>(com.afollestad.materialdialogs.files.R.id.list)
        assertTrue(idle { rows(files, com.afollestad.materialdialogs.files.R.id.name).contains("报价单.txt") })
        row(files, com.afollestad.materialdialogs.files.R.id.name, "报价单.txt").performClick()
        // The positive button confirms the picked file. The chat must then show the own line
        // 我：[文件] 报价单.txt.
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        assertTrue(idle { texts(chat).any { it.endsWith("我：[文件] 报价单.txt") } })
    }

    // a purchase of my service reaches me as the assistant's notice, listed in MsgAssistantActivity
    @Test
    fun assistantNoticeOpensInAssistantScreen() {
        val me = newUser("阿辛")
        val buyer = newUser("阿庚")
        loginAs(me)
        // buyer's account is funded with 10000 through server before placing the order.
        server.deposit(buyer["phone"].asString, 10000)
        // This purchase of me's service is what must produce the assistant notice read below.
        order(buyer, task(me, "上门修电脑"))

        // tapConversation waits until a row titled 小助手 shows, taps it, and returns the started
        // intent already passed through a Parcel.
        val started = tapConversation("小助手")
        assertEquals(MsgAssistantActivity::class.java.name, started.component!!.className)
        val assistant = open(MsgAssistantActivity::class.java, started)
        idle()
        val notice = rows(assistant.findViewById(R.id.sysList), R.id.content_text)
        // single fails on zero notices or on more than one. Only the prefix is compared because
        // the order number that follows changes from run to run. The whole list is the failure
        // message.
        assertTrue(notice.toString(), notice.single().startsWith("阿庚 购买了您的服务「上门修电脑」，订单号 "))
    }

    @Test
    fun messageSearchFindsAChatLineAndOpensItsChat() {
        val me = newUser("阿癸")
        val friend = newUser("阿子")
        say(friend, accid(me), "合同明天签")
        loginAs(me)

        // search_type 4, SearchHolder and the conversation row layout are the extras
        // SearchActivity is started with for this search. The number is passed exactly as given.
        val intent = Intent(RuntimeEnvironment.getApplication(), SearchActivity::class.java)
                .putExtra("search_type", 4)
                .putExtra("search_holder", SearchHolder::class.java)
                .putExtra("result_item_layout", R.layout.item_uber_conversation_list)
        val search = open(SearchActivity::class.java, intent)
        val edit = search.findViewById<EditText>(R.id.searchEdit)
        edit.setText("合同")
        // IME_ACTION_SEARCH on the field triggers the same search the keyboard's search key would.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val results = search.findViewById<RecyclerView>(R.id.resultList)
        assertTrue(idle { rows(results, R.id.conversationContent).contains("合同明天签") })

        row(results, R.id.conversationContent, "合同明天签").performClick()
        val started = shadowOf(search).nextStartedActivity
        // Tapping a result starts a screen whose session id is friend's accid.
        assertEquals(accid(friend), started.getStringExtra("com.netease.nim.uikit.EXTRA_SESSION_ID"))
    }

    // with no conversation the list shows its empty view
    @Test
    fun noConversationShowsEmptyView() {
        loginAs(newUser("阿丑"))
        val (main, list) = messageTab()
        idle()
        // No row carries a conversationContent text, so the list shows no conversations.
        assertFalse(conversations(list).isNotEmpty())
        // The empty view's texts are collected recursively and must include 暂无消息.
        assertTrue(texts(main.findViewById<android.view.View>(R.id.layout_empty_error)).contains("暂无消息"))
    }
}


