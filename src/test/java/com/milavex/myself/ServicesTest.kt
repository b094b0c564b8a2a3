/*
 * Robolectric tests drive the personal-centre screens for services, shops, orders, favourites,
 * group-buys and recommendation cash. They check both what each screen shows and what the server
 * holds afterwards. Each test logs a user in, seeds data through API calls or MyselfTestBase
 * helpers, builds the activity, and waits with idle until lists fill. It then taps views and
 * checks toasts, started intents and follow-up API queries. Parent and child screens are chained
 * by hand: the intent a parent started for a result builds the child, and the child's result code
 * and intent go back through receiveResult.
 */
package com.milavex.myself

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.milavex.R
import com.milavex.module.myself.BindShopActivity
import com.milavex.module.myself.CollectActivity
import com.milavex.module.myself.MyOrderActivity
import com.milavex.module.myself.MyServiceActivity
import com.milavex.module.myself.MyShopActivity
import com.milavex.module.myself.OrderDetailActivity
import com.milavex.module.myself.PinActivity
import com.milavex.module.myself.PinHistoryActivity
import com.milavex.module.myself.PublishServiceActivity
import com.milavex.module.myself.RecommendCashActivity
import com.milavex.module.myself.ServiceTypeSelectActivity
import com.milavex.module.plaza.TaskDetailsActivity
import com.milavex.oss.OSSManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL

/** My services, shops, orders, favourites, group-buys and recommendation cash. */
class ServicesTest : MyselfTestBase() {

    /**
     * Presses the positive button of the latest dialog, which is cast to MaterialDialog, so a tap
     * that opened some other kind of dialog fails here; the idle afterwards lets the click's
     * queued work run before the caller checks results.
     */
    private fun confirm() {
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        idle()
    }

    private fun tapRow(list: RecyclerView, index: Int = 0) {
        // getChildAt addresses attached child views of the laid-out list, not adapter positions,
        // so index 0 is the first row on screen.
        laidOut(list).getChildAt(index).performClick()
        idle()
    }

    /** A picture file the gallery stand-in hands back, with OSS ready to take it. */
    private fun pickedImage(): Uri {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val image = File(app.cacheDir, "pick.png")
        // The bytes are fetched from the server under base, so the file holds real image data for
        // the upload.
        image.writeBytes(URL("${base}h/img/beach.png").openStream().use { it.readBytes() })
        // A default token is created, then the wait lasts until reading OSSManager.ossService
        // stops throwing, so the upload started by a later publish or submit tap has a service to
        // use.
        OSSManager.createDefaultToken()
        idle { runCatching { OSSManager.ossService }.isSuccess }
        // A file Uri is returned; pick hands it back as the data of the gallery result.
        return Uri.fromFile(image)
    }

    /** Taps [id] until the screen closes: the upload of a picked image may still be under way. */
    private fun clickUntilFinished(activity: Activity, id: Int): Boolean = idle(8000) {
        // Clicks only while the screen is still open, so once it has finished each further round
        // just reports true without tapping again.
        if (!activity.isFinishing) {
            activity.findViewById<View>(id).performClick()
            // Draining the main looper after each tap lets the click's queued work and the
            // activity's reaction run before isFinishing is read.
            shadowOf(android.os.Looper.getMainLooper()).idle()
        }
        activity.isFinishing
    }

    private fun pick(activity: Activity, image: Uri) {
        // The next activity started for a result must be the ACTION_GET_CONTENT gallery request;
        // that same request intent is then answered with RESULT_OK and the picked Uri as data.
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(image))
    }

    @Test
    fun myServicesAreListedOpenedAndDeleted() {
        // task creates a service owned by me and returns its id, which the row tap must later pass
        // on as task_id.
        val me = login("小明")
        val id = task(me, "上门修电脑")
        val services = Robolectric.buildActivity(MyServiceActivity::class.java).setup().get()
        val list = services.findViewById<RecyclerView>(R.id.serviceList)
        // The list fills after a network load, so the test waits for a first row before reading
        // titles.
        idle { (list.adapter?.itemCount ?: 0) > 0 }
        assertEquals(listOf("上门修电脑"), rowTexts(list, R.id.service_title))

        tapRow(list)
        val opened = shadowOf(services).nextStartedActivity
        assertEquals(TaskDetailsActivity::class.java.name, opened.component!!.className)
        assertEquals(id, opened.getIntExtra("task_id", 0))

        // The delete icon sits inside the row, and the confirmation dialog must be accepted before
        // the deletion shows up.
        laidOut(list).getChildAt(0).findViewById<View>(R.id.service_delete).performClick()
        confirm()
        idle { list.adapter!!.itemCount == 0 }
        assertEquals("删除成功", toast())
        // The server is asked directly for my tasks, to prove the deletion reached it and not just
        // the adapter.
        assertEquals(0, api("a/task/list", me.token, "user_id" to me.uid).getAsJsonObject("data").get("total").asInt)
    }

    @Test
    fun aPublishedServiceOpensInTaskDetails() {
        val me = login("小明")
        // pickedImage runs before the screens are built, so the OSS service is ready by the time
        // the publish tap uploads.
        val image = pickedImage()
        val services = Robolectric.buildActivity(MyServiceActivity::class.java).setup().get()
        idle()
        services.findViewById<View>(R.id.service_add).performClick()
        val started = shadowOf(services).nextStartedActivityForResult
        // The publish screen is built from the exact intent the list screen sent, so its result
        // can later be routed back under that request.
        val publish = Robolectric.buildActivity(PublishServiceActivity::class.java, started.intent).setup().get()

        // Publishing without a type is refused with a toast before any other field matters.
        publish.findViewById<View>(R.id.tv_publish).performClick()
        assertEquals("请选择商品/服务类型", toast())

        publish.findViewById<View>(R.id.service_type).performClick()
        val typeRequest = shadowOf(publish).nextStartedActivityForResult
        val types = Robolectric.buildActivity(ServiceTypeSelectActivity::class.java, typeRequest.intent).setup().get()
        val first = types.findViewById<RecyclerView>(R.id.groupList1)
        idle { (first.adapter?.itemCount ?: 0) > 0 }
        // One row is tapped in each of the three category levels; the tap on the last level closes
        // the type screen, whose result is then handed back to the publish form.
        tapRow(first)
        tapRow(types.findViewById(R.id.groupList2))
        tapRow(types.findViewById(R.id.groupList3))
        assertTrue(types.isFinishing)
        shadowOf(publish).receiveResult(typeRequest.intent, shadowOf(types).resultCode, shadowOf(types).resultIntent)
        // Taking the first row at each level yields 平面设计 with the categories the server returns.
        assertEquals("平面设计", publish.text(R.id.service_type))

        publish.findViewById<EditText>(R.id.service_desc).setText("名片设计")
        publish.findViewById<View>(R.id.service_img).performClick()
        idle()
        pick(publish, image)
        publish.findViewById<EditText>(R.id.service_detail_desc).setText("三天交稿，不满意可改")
        publish.findViewById<View>(R.id.rb1).performClick()
        // The price is typed in yuan: 30 entered here is stored by the server as 3000, that is,
        // multiplied by 100.
        publish.findViewById<EditText>(R.id.et_price).setText("30")
        assertTrue(clickUntilFinished(publish, R.id.tv_publish))

        // Feeding the publish result back to the list screen is what makes it show the new
        // service, which is read straight after without a wait.
        shadowOf(services).receiveResult(started.intent, shadowOf(publish).resultCode, shadowOf(publish).resultIntent)
        val list = services.findViewById<RecyclerView>(R.id.serviceList)
        assertEquals(listOf("名片设计"), rowTexts(list, R.id.service_title))
        tapRow(list)
        val opened = shadowOf(services).nextStartedActivity
        assertEquals(TaskDetailsActivity::class.java.name, opened.component!!.className)
        val info = api("a/task/taskInfo", me.token, "task_id" to opened.getIntExtra("task_id", 0)).getAsJsonObject("data")
        assertEquals("名片设计", info.get("title").asString)
        // 30 typed becomes 3000 stored, so the server keeps prices in hundredths.
        assertEquals(3000, info.get("price").asInt)
        // The uploaded picture's URL must point at the server under base, proving the picked file
        // was uploaded.
        assertTrue(info.get("pic").asString.startsWith(base))
    }

    // A step edit that switches the type and is then cancelled leaves the step priced
    @Test
    fun aCancelledStepEditLeavesTheStepAsItWas() {
        login("小明")
        val publish = Robolectric.buildActivity(PublishServiceActivity::class.java).setup().get()
        // The add-step dialog gets a description and a price of 12 and is confirmed, giving one
        // step in procedureList.
        publish.findViewById<View>(R.id.addPro).performClick()
        val add = ShadowDialog.getLatestDialog()
        add.findViewById<EditText>(R.id.procedure_desc).setText("出初稿")
        add.findViewById<EditText>(R.id.fenbu_price).setText("12")
        add.findViewById<View>(R.id.btn_ok).performClick()
        val steps = publish.findViewById<RecyclerView>(R.id.procedureList)
        laidOut(steps).getChildAt(0).findViewById<View>(R.id.editPro).performClick()
        val edit = ShadowDialog.getLatestDialog()
        // Switching to rb_type2 inside the edit dialog and then cancelling must not be saved to
        // the step.
        edit.findViewById<View>(R.id.rb_type2).performClick()
        edit.findViewById<View>(R.id.btn_cancel).performClick()

        laidOut(steps).getChildAt(0).findViewById<View>(R.id.editPro).performClick()
        val again = ShadowDialog.getLatestDialog()
        // The reopened edit dialog must show rb_type1 checked, the state the step was created
        // with.
        assertEquals(R.id.rb_type1, again.findViewById<RadioGroup>(R.id.ll_checkbox).checkedRadioButtonId)
    }

    @Test
    fun aBoundShopIsListedAndCanBeDeleted() {
        val me = login("小明")
        val image = pickedImage()
        val shops = Robolectric.buildActivity(MyShopActivity::class.java).setup().get()
        idle()
        shops.findViewById<View>(R.id.shop_add).performClick()
        val started = shadowOf(shops).nextStartedActivityForResult
        val bind = Robolectric.buildActivity(BindShopActivity::class.java, started.intent).setup().get()

        // Submitting an empty form is stopped at the shop name check.
        bind.findViewById<View>(R.id.submit).performClick()
        assertEquals("请输入商铺名称", toast())

        bind.findViewById<EditText>(R.id.shop_name).setText("小明的淘宝店")
        bind.findViewById<EditText>(R.id.shop_url).setText("https://shop.example/xm")
        bind.findViewById<View>(R.id.ll_logo).performClick()
        idle()
        pick(bind, image)
        assertTrue(clickUntilFinished(bind, R.id.submit))
        assertEquals("绑定成功", toast())

        // Handing the bind result back to the shop list is what makes it show the new shop.
        shadowOf(shops).receiveResult(started.intent, shadowOf(bind).resultCode, shadowOf(bind).resultIntent)
        val list = shops.findViewById<RecyclerView>(R.id.shopList)
        assertEquals(listOf("小明的淘宝店"), rowTexts(list, R.id.shop_name))

        laidOut(list).getChildAt(0).findViewById<View>(R.id.shop_delete).performClick()
        confirm()
        idle { list.adapter!!.itemCount == 0 }
        // The server list for my user id must be empty after the delete, not just the adapter.
        assertEquals(0, api("a/shops/list", me.token, "user_id" to me.uid).getAsJsonObject("data").get("total").asInt)
    }

    // Editing a mini-program shop shows its saved app id in the id field
    @Test
    fun editingAMiniProgramShopShowsItsAppId() {
        val me = login("小明")
        // The shop is created straight through the API with type 4 and a wechat_app_id, so the
        // edit screen can only get the id field from the saved record.
        api("a/shops/add", me.token, "name" to "小明的小程序", "url" to "${base}h/shop", "logo" to "${base}h/img/logo.png",
            "type" to 4, "wechat_app_id" to "wx5e8a0c1d")
        val shops = Robolectric.buildActivity(MyShopActivity::class.java).setup().get()
        val list = shops.findViewById<RecyclerView>(R.id.shopList)
        idle { (list.adapter?.itemCount ?: 0) > 0 }
        laidOut(list).getChildAt(0).findViewById<View>(R.id.shop_edit).performClick()
        val started = shadowOf(shops).nextStartedActivityForResult
        val bind = Robolectric.buildActivity(BindShopActivity::class.java, started.intent).setup().get()
        // The edit intent must carry the saved app id through to id_content.
        assertEquals("wx5e8a0c1d", bind.text(R.id.id_content))
    }

    @Test
    fun aSellerFindsTheOrderUnderSalesAndOpensIt() {
        val seller = login("卖家")
        val buyer = user("买家")
        // The buyer gets 10000 in the wallet so that order can pay for the seller's service.
        server.deposit(buyer.phone, 10000)
        val orderId = order(buyer, task(seller, "上门修电脑"))

        val orders = Robolectric.buildActivity(MyOrderActivity::class.java).setup().get()
        idle()
        // Tapping user_type switches the orders screen to the seller's side before the fragments
        // are searched.
        orders.findViewById<View>(R.id.user_type).performClick()
        idle()
        // Of the pager's fragments, the one whose key_pay_type argument is 1 must hold the order
        // just placed.
        val paid = orders.supportFragmentManager.fragments.first { it.arguments?.getInt("key_pay_type") == 1 }
        val list = paid.requireView().findViewById<RecyclerView>(R.id.orderList)
        idle { (list.adapter?.itemCount ?: 0) > 0 }
        assertEquals(listOf("上门修电脑"), rowTexts(list, R.id.order_title))

        tapRow(list)
        val opened = shadowOf(orders).nextStartedActivity
        assertEquals(OrderDetailActivity::class.java.name, opened.component!!.className)
        assertEquals(orderId, opened.getIntExtra("order_id", 0))
        // user_type 2 is the value the seller's detail view is opened with in the next test,
        // matching the side switched to above.
        assertEquals(2, opened.getIntExtra("user_type", 0))
    }

    @Test
    fun theSellerFinishesAStepAndTheBuyerConfirmsIt() {
        val seller = login("卖家")
        val buyer = user("买家")
        server.deposit(buyer.phone, 10000)
        val orderId = order(buyer, task(seller, "上门修电脑"))

        val sellerView = Robolectric.buildActivity(OrderDetailActivity::class.java,
            Intent().putExtra("order_id", orderId).putExtra("user_type", 2)).setup().get()
        // The bottom button text arrives with the order data, so the test waits for it before
        // asserting.
        idle { sellerView.text(R.id.single).isNotEmpty() }
        assertEquals("更新服务流程", sellerView.text(R.id.single))
        val steps = sellerView.findViewById<RecyclerView>(R.id.procedureList)
        assertEquals(listOf("进行中"), rowTexts(steps, R.id.procedure_state))
        // One tap on the single button marks the only step finished; the test waits until its
        // state text changes.
        sellerView.findViewById<View>(R.id.single).performClick()
        idle { rowTexts(steps, R.id.procedure_state) == listOf("已完成") }
        assertEquals(listOf("已完成"), rowTexts(steps, R.id.procedure_state))

        // relogin switches the session to the buyer before the buyer's view is built, so that view
        // loads with the buyer's token.
        relogin(buyer)
        val buyerView = Robolectric.buildActivity(OrderDetailActivity::class.java,
            Intent().putExtra("order_id", orderId).putExtra("user_type", 1)).setup().get()
        idle { buyerView.text(R.id.doubleLeft).isNotEmpty() }
        assertEquals("确认订单", buyerView.text(R.id.doubleLeft))
        buyerView.findViewById<View>(R.id.doubleLeft).performClick()
        // Confirming brings up singleBtn, whose visibility is the sign that the confirm call has
        // returned.
        idle { buyerView.findViewById<View>(R.id.singleBtn).visibility == View.VISIBLE }

        assertEquals("联系商家", buyerView.text(R.id.single))
        // pay_status 2 with is_user 1 asks for the buyer's orders in that state, and exactly one
        // is expected.
        val finished = api("a/order/myList", buyer.token, "pay_status" to 2, "is_user" to 1).getAsJsonObject("data")
        assertEquals(1, finished.get("total").asInt)
        // The seller never got a deposit, so the 5000 seen afterwards is what the buyer's
        // confirmation paid out.
        assertEquals(5000, balance(seller))
    }

    @Test
    fun aFavouriteIsListedAndRemoved() {
        val me = login("小明")
        val owner = user("老王")
        val id = task(owner, "钢琴陪练")
        // The favourite is added through the API, for a task owned by another user.
        api("a/store/add", me.token, "task_id" to id)

        val collect = Robolectric.buildActivity(CollectActivity::class.java).setup().get()
        val list = collect.findViewById<RecyclerView>(R.id.collectList)
        idle { (list.adapter?.itemCount ?: 0) > 0 }
        assertEquals(listOf("钢琴陪练"), rowTexts(list, R.id.collect_name))

        tapRow(list)
        assertEquals(id, shadowOf(collect).nextStartedActivity.getIntExtra("task_id", 0))

        // The star icon in the row removes the favourite at once, with no confirm dialog.
        laidOut(list).getChildAt(0).findViewById<View>(R.id.collect_is_store).performClick()
        idle { list.adapter!!.itemCount == 0 }
        assertEquals("取消成功", toast())
        // The server's favourite list must be empty too.
        assertEquals(0, api("a/store/list", me.token).getAsJsonObject("data").get("total").asInt)
    }

    @Test
    fun aGroupBuyFromTheHistoryOpensItsCampaign() {
        val me = login("小明")
        // end is in seconds: now in milliseconds divided by 1000, plus 3 × 86400 = 259200 seconds,
        // three days on.
        val end = System.currentTimeMillis() / 1000 + 3 * 86400
        api("a/team/startAssemble", me.token, "package_num" to 3, "sum" to 0, "team_name" to "设计团", "end_time" to end)

        val history = Robolectric.buildActivity(PinHistoryActivity::class.java).setup().get()
        val list = history.findViewById<RecyclerView>(R.id.item_pin_history)
        idle { (list.adapter?.itemCount ?: 0) > 0 }
        assertEquals(listOf("设计团"), rowTexts(list, R.id.pin_history_title))
        assertEquals(listOf("进行中"), rowTexts(list, R.id.pin_history_status))

        tapRow(list)
        val opened = shadowOf(history).nextStartedActivity
        assertEquals(PinActivity::class.java.name, opened.component!!.className)
        val pin = Robolectric.buildActivity(PinActivity::class.java, opened).setup().get()
        assertEquals("3", pin.text(R.id.package_count))
        // The expected day comes from the same end time in the local time zone, so a campaign
        // ending on the 5th must show 5.
        val day = java.util.Calendar.getInstance().apply { timeInMillis = end * 1000 }
        assertEquals(day.get(java.util.Calendar.DAY_OF_MONTH).toString(), pin.text(R.id.day))
        // pin_group is expected visible for a running campaign the viewer started.
        assertEquals(View.VISIBLE, pin.findViewById<View>(R.id.pin_group).visibility)
    }

    @Test
    fun recommendationCashListsTheRegisteredPeopleOfMyPhoneBook() {
        login("小明")
        val classmate = user("老同学")
        // Two phone-book entries are imported, but only the classmate is a registered user, so
        // only that number is expected in the list.
        importPhoneBook("老同学" to classmate.phone, "空号" to "13000000000")
        val cash = Robolectric.buildActivity(RecommendCashActivity::class.java).setup().get()
        idle { cash.text(R.id.arrival_account).isNotEmpty() }

        // Nothing has been paid out yet, so the amount reads 0.00.
        assertEquals("已到账：￥0.00", cash.text(R.id.arrival_account))
        assertEquals(listOf(classmate.phone), rowTexts(cash.findViewById(R.id.cash_list), R.id.cash_phone))
        // With one row present the empty-state view stays hidden.
        assertEquals(View.GONE, cash.findViewById<View>(R.id.emptyList).visibility)
    }
}
