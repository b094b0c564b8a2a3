/*
 * Drives the detail screen under Robolectric for posts and questions created on the server. Each
 * test logs in, builds its data with the base class's user, post and question helpers, and opens
 * DynamicDetailActivity with the item as a parcelable extra. It then clicks views and checks both
 * the screen and what the server returns. The private helpers fix the order every test relies on.
 * open sets the activity up and idles so loaded data is on screen. send types the text, clicks
 * send and idles twice, so the toast and the refreshed list are both in place before any assert.
 */
package com.milavex.dynamic

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.milavex.R
import com.milavex.bean.dynamic.DynamicList
import com.milavex.bean.dynamic.QuestionData
import com.milavex.module.PreviewActivity
import com.milavex.module.dynamic.detail.DynamicDetailActivity
import com.milavex.module.message.im.OrgListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A post's or question's detail screen, its comments, likes, shares and images. */
class DynamicDetailTest : DynamicTestBase() {

    /**
     * Shared by both detail overloads: extra is the key the activity reads the item from. setup
     * runs the activity through create, start and resume, and the idle after it lets queued
     * loading finish, so callers can read views straight away.
     */
    private fun open(extra: String, item: android.os.Parcelable): DynamicDetailActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), DynamicDetailActivity::class.java).putExtra(extra, item)
        val activity = Robolectric.buildActivity(DynamicDetailActivity::class.java, intent).setup().get()
        idle()
        return activity
    }

    /**
     * The two overloads differ only in the extra key, so a post and a question open the same
     * activity. The toolbar title shows which one came in: 动态详情 for a post, 问答详情 for a question.
     */
    private fun detail(post: DynamicList) = open("dynamicInfo", post)
    private fun detail(question: QuestionData) = open("questionInfo", question)

    private fun comments(activity: DynamicDetailActivity) = activity.findViewById<RecyclerView>(R.id.commentList)

    /**
     * Clicking sendComment uses whatever text was just set. The first idle is given the condition
     * that a toast exists, so the server has answered. The second idle lets the list refresh after
     * that answer settle before the caller asserts on rows.
     */
    private fun send(activity: DynamicDetailActivity, text: String) {
        activity.findViewById<EditText>(R.id.commentEdt).setText(text)
        activity.findViewById<TextView>(R.id.sendComment).performClick()
        idle { toast() != null }
        idle()
    }

    @Test
    fun detailShowsThePostAndItsComments() {
        login("阿明")
        val author = user("小店主")
        val p = post(author, "新店开业")
        // The author adds the comment through the API before the screen opens, so it arrives with
        // the first load and the comment count reads 1.
        api("a/comment/forumAdd", author.token, "forum_id" to p.forum_id, "info" to "欢迎光临")

        val d = detail(p)
        assertEquals("动态详情", d.text(R.id.toolbar_title))
        assertEquals("新店开业", d.text(R.id.dynamicText))
        assertEquals(listOf("欢迎光临"), rowTexts(comments(d), R.id.commentContent))
        assertEquals("1", d.text(R.id.commentNumber))
    }

    @Test
    fun commentingOnAPostAndOnAQuestion() {
        login("阿明")
        val author = user("小红")
        val d = detail(post(author, "今天的晚霞"))
        // On the post, the comment button is tapped before sending. The question case below sends
        // without tapping it, so the field posts to the question by default.
        d.findViewById<LinearLayout>(R.id.comment).performClick()
        send(d, "真好看")
        assertEquals("评论成功", toast())
        assertEquals(listOf("真好看"), rowTexts(comments(d), R.id.commentContent))
        assertEquals("1", d.text(R.id.commentNumber))

        val q = detail(question(author, "附近有好吃的吗"))
        assertEquals("问答详情", q.text(R.id.toolbar_title))
        send(q, "街角的面馆")
        assertEquals("评论成功", toast())
        assertEquals(listOf("街角的面馆"), rowTexts(comments(q), R.id.commentContent))
    }

    @Test
    fun sendStaysDisabledWhileTheCommentFieldIsEmpty() {
        login("阿明")
        val d = detail(post(user("小红"), "早安"))
        val field = d.findViewById<EditText>(R.id.commentEdt)
        val sendButton = d.findViewById<TextView>(R.id.sendComment)
        field.setText("嗯")
        assertTrue(sendButton.isEnabled)
        // Three spaces must disable send just like empty text, so the button's state depends on
        // non-blank content, not on length.
        field.setText("   ")
        assertFalse(sendButton.isEnabled)
    }

    @Test
    fun replyingToACommentAndDeletingMyReply() {
        login("阿明")
        val author = user("小红")
        val p = post(author, "求推荐书")
        api("a/comment/forumAdd", author.token, "forum_id" to p.forum_id, "info" to "大家推荐一下")
        val d = detail(p)
        val list = comments(d)
        // laidOut is called so getChildAt returns a real row. Tapping the first comment puts the
        // input into reply mode, which the test sees through commentMarks turning visible.
        laidOut(list).getChildAt(0).performClick()
        assertEquals(View.VISIBLE, d.findViewById<LinearLayout>(R.id.commentMarks).visibility)
        send(d, "《活着》")
        assertEquals("评论成功", toast())
        laidOut(list)
        // The reply is shown nested inside the first comment's row, in its own sub_comment_content
        // list, not as a new top-level row.
        val replies = list.getChildAt(0).findViewById<RecyclerView>(R.id.sub_comment_content)
        assertEquals(listOf("《活着》"), rowTexts(replies, R.id.comment))

        // Long-pressing the reply opens a MaterialDialog, and its positive button confirms the
        // delete.
        replies.getChildAt(0).performLongClick()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        idle { toast() == "删除成功" }
        assertEquals("删除成功", toast())
        laidOut(list)
        val after = list.getChildAt(0).findViewById<RecyclerView>(R.id.sub_comment_content)
        assertEquals(emptyList<String>(), rowTexts(after, R.id.comment))
        // Checks the delete on the server too: the top comment must remain and the reply text must
        // be gone. The whole response is the assert message, so a failure shows what came back.
        val reply = api("a/comment/forumList", author.token, "forum_id" to p.forum_id)
        assertTrue(reply.toString(), reply.toString().contains("大家推荐一下") && !reply.toString().contains("活着"))

        // After a reply, the bottom comment button comments on the post, not on the replied comment.
        d.findViewById<LinearLayout>(R.id.comment).performClick()
        send(d, "我去海边")
        // The new comment comes before the older one, so the list is newest first. It also appears
        // as a top-level row, which shows that reply mode was left.
        assertEquals(listOf("我去海边", "大家推荐一下"), rowTexts(list, R.id.commentContent))
    }

    @Test
    fun aLikeRaisesTheCountAndTheLikersListShowsMe() {
        val me = login("阿明")
        val p = post(user("小红"), "新歌发布")
        val d = detail(p)
        // With no likes yet the count opens no list.
        d.findViewById<TextView>(R.id.likeNumber).performClick()
        assertEquals(null, shadowOf(d).nextStartedActivity)
        d.findViewById<LinearLayout>(R.id.like).performClick()
        // The like goes to the server, so the test idles until the count text becomes 1 before
        // asserting.
        idle { d.text(R.id.likeNumber) == "1" }
        assertEquals("1", d.text(R.id.likeNumber))
        // createdFromResId tells which resource the icon's drawable was made from, so this checks
        // the icon switched to icon_liked.
        assertEquals(R.mipmap.icon_liked, shadowOf(d.findViewById<ImageView>(R.id.likeView).drawable).createdFromResId)

        d.findViewById<TextView>(R.id.likeNumber).performClick()
        val intent = shadowOf(d).nextStartedActivity
        assertEquals(OrgListActivity::class.java.name, intent.component!!.className)
        // The likers screen is told which post to list by its forum_id under KEY_FUNS. The 0
        // default would show if the extra were missing.
        assertEquals(p.forum_id, intent.getIntExtra("KEY_FUNS", 0))
        // OrgListActivity is built from the very intent the detail screen started, so it loads
        // this post's likers.
        val likers = Robolectric.buildActivity(OrgListActivity::class.java, intent).setup().get()
        idle()
        // The expected name is read from the server's profile detail, so it is compared with what
        // the server lists rather than with the nickname passed to login.
        val name = api("a/personal/detail", me.token).getAsJsonObject("data").get("name").asString
        assertEquals(listOf(name), rowTexts(likers.findViewById(R.id.uberlist), R.id.uberName))

        // A second tap on like undoes it, and the count falls back from 1 to 0.
        d.findViewById<LinearLayout>(R.id.like).performClick()
        idle { d.text(R.id.likeNumber) == "0" }
        assertEquals("0", d.text(R.id.likeNumber))
    }

    @Test
    fun sharingCountsTheShareAndOffersTheShareSheet() {
        val me = login("阿明")
        val p = post(user("小红"), "好文分享")
        val d = detail(p)
        d.findViewById<LinearLayout>(R.id.share).performClick()
        // The share count rises to 1 as soon as the sheet opens, before any channel is chosen.
        idle { d.text(R.id.shareNumber) == "1" }
        assertEquals("1", d.text(R.id.shareNumber))
        val sheet = ShadowDialog.getLatestDialog()
        assertTrue(sheet.isShowing)
        // Choosing the share_wexin channel closes the sheet, as the next assert checks.
        sheet.findViewById<TextView>(R.id.share_wexin).performClick()
        idle()
        assertFalse(sheet.isShowing)
        // praise/refresh returns the stored counts. zhuanfa_count of 1 shows the share reached the
        // server and was not only drawn on screen.
        val count = api("a/praise/refresh", me.token, "type" to 1, "id" to p.forum_id).getAsJsonObject("data")
        assertEquals(1, count.get("zhuanfa_count").asInt)
    }

    @Test
    fun tappingAnImageOpensThePreviewWithAllImages() {
        login("阿明")
        // The two image URLs are served by the test server and joined with a comma into the single
        // img string the post carries.
        val urls = listOf("${base}h/img/1.png", "${base}h/img/2.png")
        val d = detail(post(user("小红"), "两张图", img = urls.joinToString(",")))
        val gallery = d.findViewById<RecyclerView>(R.id.dynamicGallery)
        laidOut(gallery)
        // The second image is tapped, yet the preview intent must carry the whole list in its
        // original order.
        gallery.getChildAt(1).performClick()
        val intent = shadowOf(d).nextStartedActivity
        assertEquals(PreviewActivity::class.java.name, intent.component!!.className)
        assertEquals(urls, intent.getStringArrayExtra("images")!!.toList())
        // Building PreviewActivity from that intent checks it can start with these extras.
        Robolectric.buildActivity(PreviewActivity::class.java, intent).setup()
    }
}
