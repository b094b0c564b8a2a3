/*
 * Robolectric tests for the task side of the plaza: the category screens, the task list, task
 * detail with steps and comments, favouriting, contacting the publisher, and the order form with
 * wallet and WeChat payment. Every test publishes tasks and logs in users through the PlazaTest
 * helpers, then opens screens from the Intents the previous screen started. Results are checked
 * both on screen and directly against the backend with api calls, such as the balance, stored
 * favourites and the order list. The order helpers must run in order: orderScreen loads the detail
 * and opens the form, fill enters the fields, and payWith picks a method before payNow is pressed.
 */
package com.milavex.plaza

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.milavex.MainActivity
import com.milavex.R
import com.milavex.module.plaza.AllTaskCommentActivity
import com.milavex.module.plaza.PayResultActivity
import com.milavex.module.plaza.TaskCategoryActivity
import com.milavex.module.plaza.TaskDetailsActivity
import com.milavex.module.plaza.TaskLisActivity
import com.milavex.module.plaza.TaskReleaseActivity
import com.milavex.module.plaza.UberListActivity
import com.netease.nim.uikit.business.session.ChatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Task categories, lists, detail, favourites, contact, comments and ordering. */
@Config(qualifiers = "w400dp-h2000dp")
class PlazaTaskTest : PlazaTest() {

    /**
     * Two steps on floors 1 and 2, priced 1000 and 4000. They are passed as step_info together
     * with is_step 1, so the detail screen has step rows to show.
     */
    private val steps = """[{"floor":1,"step_type":1,"info":"上门量房","price":1000},""" +
        """{"floor":2,"step_type":1,"info":"动工装修","price":4000}]"""

    /**
     * Passes the id under the "task_id" extra that the list and search screens also use when they
     * open a detail.
     */
    private fun detail(taskId: Int) = Robolectric.buildActivity(TaskDetailsActivity::class.java,
        Intent().putExtra("task_id", taskId)).setup().get()

    private fun TaskDetailsActivity.shown() = texts(R.id.productDetail)

    /**
     * Matches only the TextView with the given id, and skips rows that lack it through the safe
     * calls. Unlike row(), text elsewhere in a child row therefore cannot match.
     */
    private fun RecyclerView.rowWith(id: Int, text: String): View = (0 until childCount).map { getChildAt(it) }
        .first { it.findViewById<TextView>(id)?.text?.toString() == text }

    @Test
    fun categoriesShowGroupsPerCategory_andATypeOpensItsPeople() {
        loginAs("看分类的人")
        val screen = Robolectric.buildActivity(TaskCategoryActivity::class.java).setup().get()
        assertTrue(settle { "设计服务" in screen.texts(R.id.parentTaskList) })
        assertTrue("平面设计" in screen.texts(R.id.childTaskList))

        val parents = screen.findViewById<RecyclerView>(R.id.parentTaskList)
        parents.row("技术开发").performClick()
        assertTrue(settle { "App开发" in screen.texts(R.id.childTaskList) })
        // The category chosen before loses its marker.
        assertTrue(settle { !parents.row("设计服务").findViewById<View>(R.id.selectedTag).isShown })
        screen.findViewById<RecyclerView>(R.id.childTaskList).rowWith(R.id.textTaskItem, "App开发").performClick()
        // The start may be posted instead of happening inside the click, so the looper runs until
        // one is recorded. If none comes, next() on the following line fails with "no screen was
        // started".
        settle { shadowOf(screen).peekNextStartedActivity() != null }
        val people = screen.next()
        assertEquals(UberListActivity::class.java.name, people.component?.className)
        // The chosen type reaches the people list as its numeric id, 21 for "App开发", under the
        // "taskType" extra.
        assertEquals(21, people.getIntExtra("taskType", -1))
    }

    @Test
    fun categoryScreenOpenedFromTheTaskListSurvivesRecreation() {
        // The category screen saves its state and comes back showing its groups.
        loginAs("重建分类的人")
        val list = Robolectric.buildActivity(TaskLisActivity::class.java).setup().get()
        list.findViewById<View>(R.id.toolbar_menu).performClick()
        // The category screen is built from the Intent the task list started, so it gets the same
        // extras. recreate() saves and restores the screen; with the ActivityBuilder runtime, this
        // calls the screen's Builder saveState and then inject with the saved bundle instead of
        // the intent extras.
        val screen = Robolectric.buildActivity(TaskCategoryActivity::class.java, list.next()).setup()
        screen.recreate()
        assertTrue(settle { "设计服务" in screen.get().texts(R.id.parentTaskList) })
    }

    @Test
    fun taskListOpensTheDetail() {
        val seller = person("列表卖家")
        val task = publish(seller, "列表里的服务")
        loginAs("看列表的人")
        val list = Robolectric.buildActivity(TaskLisActivity::class.java).setup().get()
        assertTrue(settle { "列表里的服务" in list.texts(R.id.taskList) })
        // The seller's name is looked for inside the same row, so a name shown in some other row
        // would not pass.
        assertTrue("列表卖家" in list.findViewById<RecyclerView>(R.id.taskList).row("列表里的服务").texts())

        list.findViewById<RecyclerView>(R.id.taskList).row("列表里的服务").performClick()
        val open = list.next()
        assertEquals(TaskDetailsActivity::class.java.name, open.component?.className)
        assertEquals(task, open.getIntExtra("task_id", -1))
    }

    @Test
    fun detailShowsShopStepsFirstComments_andAllCommentsOpen() {
        val seller = person("装修店主")
        val task = publish(seller, "全屋装修", "is_step" to 1, "step_info" to steps)
        val buyer = person("评论的顾客")
        server.commentTask(buyer.phone, task, "做得很好")
        loginAs("看详情的人")
        val screen = detail(task)
        // The looper runs until the comment shows; the screen is then read again once, and every
        // later check uses that one snapshot.
        assertTrue(settle { "做得很好" in screen.shown() })
        val shown = screen.shown()
        // Each text is passed as the assertion message, so a failure names the missing text.
        listOf("全屋装修", "装修店主", "共1项服务", "上门量房", "动工装修", "评论的顾客").forEach { assertTrue(it, it in shown) }

        screen.findViewById<View>(R.id.allEvaluation).performClick()
        val all = Robolectric.buildActivity(AllTaskCommentActivity::class.java, screen.next()).setup().get()
        assertTrue(settle { "做得很好" in all.texts(R.id.taskCommentsList) })
        // Exact equality means the full comment list shows only the commenter's name and the
        // comment, with nothing else visible.
        assertEquals(listOf("评论的顾客", "做得很好"), all.texts(R.id.taskCommentsList))
    }

    @Test
    fun starFavouritesAndUnfavouritesTheTask() {
        val task = publish(person("收藏卖家"), "可收藏的服务")
        val me = loginAs("收藏的人")
        val screen = detail(task)
        // The wait result is not asserted; it only lets the detail load before the star is used.
        settle { "可收藏的服务" in screen.shown() }
        val star = screen.findViewById<ImageView>(R.id.toolbar_menu)

        star.performClick()
        // The drawable's source resource is read through its shadow, because drawables cannot be
        // compared by value.
        assertTrue(settle { shadowOf(star.drawable).createdFromResId == R.mipmap.icon_collection })
        val stored = api("a/store/list", me.token).getAsJsonObject("data").getAsJsonArray("data")
        // single() also fails if the tap stored the task more than once.
        assertEquals(task, stored.single().asJsonObject.get("up_task_id").asInt)

        star.performClick()
        assertTrue(settle { shadowOf(star.drawable).createdFromResId == R.mipmap.icon_uncollection })
        assertEquals(0, api("a/store/list", me.token).getAsJsonObject("data").getAsJsonArray("data").size())
    }

    @Test
    fun askThePublisherInChatOrByPhone_andATaskWithoutPhoneSaysSo() {
        val seller = person("可咨询的卖家")
        val task = publish(seller, "能咨询的服务", "phone" to "13800001111")
        loginAs("咨询的人")
        val screen = detail(task)
        settle { "能咨询的服务" in screen.shown() }

        screen.findViewById<View>(R.id.advisory).performClick()
        val chat = screen.next()
        assertEquals(ChatActivity::class.java.name, chat.component?.className)
        // The chat is keyed by the seller's accid from the account data, not by the user id.
        assertEquals(seller.data.get("accid").asString, chat.getStringExtra("com.netease.nim.uikit.EXTRA_SESSION_ID"))

        screen.findViewById<View>(R.id.callPhone).performClick()
        val dial = screen.next()
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // ACTION_DIAL only opens the dialler with the number filled in, so the test needs no call
        // permission.
        assertEquals("tel:13800001111", dial.dataString)

        val silent = detail(publish(seller, "没留电话的服务", "phone" to ""))
        settle { "没留电话的服务" in silent.shown() }
        silent.findViewById<View>(R.id.callPhone).performClick()
        assertEquals("没有找到发布人的电话", toast())
        // The missing phone gives a toast and starts no screen, not even a dialler with an empty
        // number.
        assertNull(silent.nextOrNull())
    }

    /**
     * The form is reached the way a user reaches it: wait for the detail to render, tap order, and
     * build TaskReleaseActivity from the Intent this starts.
     */
    private fun orderScreen(task: Int): TaskReleaseActivity {
        val screen = detail(task)
        settle { screen.shown().isNotEmpty() }
        screen.findViewById<View>(R.id.order).performClick()
        return Robolectric.buildActivity(TaskReleaseActivity::class.java, screen.next()).setup().get()
    }

    /**
     * The contact name and phone are fixed, so tests vary only the quantity and address; an empty
     * string leaves that field blank.
     */
    private fun TaskReleaseActivity.fill(number: String, address: String) {
        findViewById<EditText>(R.id.numEdit).setText(number)
        findViewById<EditText>(R.id.harvestAddress).setText(address)
        findViewById<EditText>(R.id.contact).setText("收货人")
        findViewById<EditText>(R.id.contactInfo).setText("13900002222")
    }

    /**
     * Assumes the payment method tap opens a dialog right away, since the latest dialog is taken
     * without settling. The option is tapped first and then confirmed with btn_ok.
     */
    private fun TaskReleaseActivity.payWith(option: Int) {
        findViewById<View>(R.id.paymentMethodLayout).performClick()
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(option).performClick()
        dialog.findViewById<View>(R.id.btn_ok).performClick()
    }

    private fun balance(p: PlazaTest.Person) = api("a/money/amount", p.token).getAsJsonObject("data").get("amount").asInt

    @Test
    fun walletOrderPaysFromTheBalance_andOpensTheResult() {
        val task = publish(person("钱包卖家"), "钱包买的服务", "price" to 3000)
        val me = loginAs("钱包买家")
        server.deposit(me.phone, 10000)
        val order = orderScreen(task)
        order.fill("2", "北京市朝阳区一号")
        order.payWith(R.id.wallet)
        assertEquals("钱包支付", order.texts(R.id.paymentMethod).single())
        order.findViewById<View>(R.id.payNow).performClick()
        // The looper runs until the form finishes itself, which is taken as the payment having
        // gone through before the balance is read.
        settle { order.isFinishing }

        // A quantity of 2 at a price of 3000 costs 6000, so 10000 - 6000 leaves 4000.
        assertEquals(10000 - 2 * 3000, balance(me))
        // The result screen is built from the Intent the form started on finishing.
        val result = Robolectric.buildActivity(PayResultActivity::class.java, order.next()).setup().get()
        result.findViewById<View>(R.id.backToPlaza).performClick()
        val back = result.next()
        assertEquals(MainActivity::class.java.name, back.component?.className)
        assertTrue(back.getBooleanExtra("completeOrder", false))
    }

    @Test
    fun weChatOrderStaysUnpaid() {
        val task = publish(person("微信卖家"), "微信买的服务", "price" to 3000)
        val me = loginAs("微信买家")
        server.deposit(me.phone, 10000)
        val order = orderScreen(task)
        order.fill("1", "上海市浦东新区二号")
        order.payWith(R.id.weixin)
        order.findViewById<View>(R.id.payNow).performClick()
        // Only idles the looper once, with no condition, since no screen change is expected to
        // wait for.
        settle()

        assertNull(order.nextOrNull())
        assertEquals(10000, balance(me))
        // The WeChat payment does not complete here, so the balance stays 10000. The order still
        // exists: exactly one appears in the pay_status 1 list, and its detail is fetched with
        // is_user 1.
        val mine = api("a/order/myList", me.token, "pay_status" to 1).getAsJsonObject("data").getAsJsonArray("data")
        val detail = api("a/order/detail", me.token, "order_id" to mine.single().asJsonObject.get("id").asInt, "is_user" to 1)
        assertTrue(4 in detail.getAsJsonObject("data").getAsJsonArray("button").map { it.asInt })
    }

    @Test
    fun orderFormNamesTheMissingQuantityOrAddress() {
        val task = publish(person("表单卖家"), "表单服务")
        val me = loginAs("粗心买家")
        val order = orderScreen(task)

        order.fill("", "有地址")
        order.findViewById<View>(R.id.payNow).performClick()
        // The toast is read without settling, so the quantity check runs synchronously in the
        // click.
        assertEquals("数量必须大于0", toast())
        // Plus on the empty quantity counts up from zero.
        order.findViewById<View>(R.id.plus).performClick()
        assertEquals("1", order.findViewById<EditText>(R.id.numEdit).text.toString())

        order.fill("1", "")
        order.findViewById<View>(R.id.payNow).performClick()
        // With the quantity now valid, the address is the check that fails, so each field is
        // checked on its own.
        assertEquals("请填写收货地址", toast())
        settle()
        // Neither rejected attempt reached the backend; the pay_status 1 list that the WeChat test
        // reads stays empty.
        assertEquals(0, api("a/order/myList", me.token, "pay_status" to 1).getAsJsonObject("data").getAsJsonArray("data").size())
    }
}
