/*
 * Runs MainActivity's dynamic tab and the publish and search screens under Robolectric, against
 * data made on the server. dynamicTabScreen builds MainActivity, selects bottom-bar tab 0 and lays
 * out the window at 1080×1920, idling in between. showPage repeats the layout after each pager
 * change, so the newly shown page gets sized and fills its rows. page finds a pager fragment by
 * its name argument and idles until its list has rows. The publish tests go through
 * PublishActivity, the image picker result, IMLocationActivity and the publish menu item, then
 * read back what the server stored.
 */
package com.milavex.dynamic

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.ashokvarma.bottomnavigation.BottomNavigationBar
import com.milavex.MainActivity
import com.milavex.R
import com.milavex.module.dynamic.DynamicMainFragment
import com.milavex.module.dynamic.publish.PublishActivity
import com.milavex.module.plaza.SearchActivity
import com.milavex.bean.dynamic.DynamicList
import com.milavex.oss.OSSManager
import com.milavex.module.message.im.IMLocationActivity
import com.uber.baselibrary.widget.RecyclerAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.getRecyclerView
import java.io.File
import java.net.URL

/** The feed pages of the dynamic tab, publishing and searching. */
class DynamicFeedTest : DynamicTestBase() {

    /**
     * Measures and lays out the whole window with EXACTLY specs at 1080 by 1920. This gives the
     * pager and lists a size so they can create their pages and rows; getChildAt on a list depends
     * on it.
     */
    private fun layout(activity: Activity) {
        val decor = activity.window.decorView
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, 1080, 1920)
    }

    /** MainActivity switched to its dynamic tab, with the pager laid out. */
    private fun dynamicTab(): FragmentActivity = dynamicTabScreen().get()

    /**
     * Returns the controller rather than the activity, so a test can later drive pause and resume.
     * The layout comes after the first idle so the tab's fragment is attached before it is sized,
     * and the last idle lets the lists start loading.
     */
    private fun dynamicTabScreen(): ActivityController<MainActivity> {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        main.findViewById<BottomNavigationBar>(R.id.bottomBar).selectTab(0)
        idle()
        layout(main)
        idle()
        return controller
    }

    /**
     * first throws NoSuchElementException if the fragment is not yet attached, so callers must
     * have idled after selecting the tab.
     */
    private fun dynamicMain(main: FragmentActivity) =
        main.supportFragmentManager.fragments.first { it is DynamicMainFragment }

    /** The list of the pager page with this title, once its rows came in. */
    private fun page(main: FragmentActivity, title: String): RecyclerView {
        // Pages are matched by the name argument each child fragment carries, not by position.
        // This works whatever order the pager keeps them in, and it throws if no page has that
        // title.
        val fragment: Fragment = dynamicMain(main).childFragmentManager.fragments.first { it.arguments?.getString("name") == title }
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.dynamicList)
        // Idles until the adapter reports at least one row, so rowTexts sees loaded data and not
        // an empty list.
        idle { (list.adapter?.itemCount ?: 0) > 0 }
        return list
    }

    /**
     * Sets the pager page, then idles, lays out and idles again, so the newly shown page's
     * fragment and rows exist before page looks them up.
     */
    private fun showPage(main: FragmentActivity, index: Int) {
        main.findViewById<ViewPager>(R.id.dynamicViewPager).currentItem = index
        idle()
        layout(main)
        idle()
    }

    @Test
    fun friendsPageShowsFriendsPostsAndDiscoverShowsEveryones() {
        val me = login("阿明")
        val friend = user("小红")
        val stranger = user("老王")
        befriend(me, friend)
        post(friend, "朋友的动态")
        post(stranger, "陌生人的动态")

        val main = dynamicTab()
        // The pager opens on "好友"
        assertEquals(listOf("朋友的动态"), rowTexts(page(main, "好友"), R.id.dynamicText))
        // Index 0 is the discover page, even though the pager opens on the friends page.
        showPage(main, 0)
        // take(2) ignores any older posts in the discover list. The two newest must be the
        // stranger's post and then the friend's, so the list runs newest first.
        assertEquals(listOf("陌生人的动态", "朋友的动态"), rowTexts(page(main, "发现"), R.id.dynamicText).take(2))
    }

    @Test
    fun videoPageShowsOnlyVideoPostsAndQuestionPageShowsQuestions() {
        val me = login("阿明")
        // Only the clip post passes imgtype 1. It is also the only one expected on the video page,
        // while the photo post with the default 0 must not appear there.
        post(me, "一段视频", img = "${base}oss/clip.mp4", imgtype = 1)
        post(me, "一张照片", img = "${base}h/img/a.png")
        question(me, "哪里有好的设计师")

        val main = dynamicTab()
        showPage(main, 2)
        // take(1) leaves room for other questions in the list, but the first must be the one just
        // asked.
        assertEquals(listOf("哪里有好的设计师"), rowTexts(page(main, "问答"), R.id.question).take(1))
        showPage(main, 3)
        assertEquals(listOf("一段视频"), rowTexts(page(main, "视频"), R.id.dynamicText))
    }

    @Test
    fun publishingAPostWithAPickedImagePutsItFirstInTheDiscoverPage() {
        login("阿明")
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val image = File(app.cacheDir, "beach.png")
        // The image bytes are fetched from the test server and written to the app's cache dir, so
        // the Uri handed back from the picker points at a real file the upload can read.
        image.writeBytes(URL("${base}h/img/beach.png").openStream().use { it.readBytes() })

        val screen = dynamicTabScreen()
        val main = screen.get()
        // Idles until reading OSSManager.ossService no longer throws, so the upload client exists
        // before the publish flow begins.
        idle { runCatching { OSSManager.ossService }.isSuccess }
        main.findViewById<View>(R.id.publishDynamic).performClick()
        // The publish button starts PublishActivity for a result, and that same intent is used to
        // build the activity here.
        val started = shadowOf(main).nextStartedActivityForResult
        val publish = Robolectric.buildActivity(PublishActivity::class.java, started.intent).setup().get()
        idle()

        publish.findViewById<EditText>(R.id.dynamicEdit).setText("海边的日落")
        publish.findViewById<TextView>(R.id.album).performClick()
        idle()
        // The dialog's item list has no size yet. Measuring and laying it out at 1000 wide creates
        // its rows, so getChildAt(0) returns the first item.
        val items = (ShadowDialog.getLatestDialog() as MaterialDialog).getRecyclerView()
        items.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST))
        items.layout(0, 0, 1000, 1000)
        items.getChildAt(0).performClick() // 从相册选择
        idle()
        val pick = shadowOf(publish).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // Feeds the picker's answer back as RESULT_OK with the file Uri as data, after which one
        // photo appears in photosList.
        shadowOf(publish).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        idle()
        assertEquals(1, publish.findViewById<RecyclerView>(R.id.photosList).adapter!!.itemCount)

        publish.findViewById<TextView>(R.id.add_address).performClick()
        val place = shadowOf(publish).nextStartedActivity
        assertEquals(IMLocationActivity::class.java.name, place.component!!.className)
        // The location picker is built from the started intent. Confirming it finishes the picker,
        // and the address reaches the publish screen without any receiveResult call here.
        val picker = Robolectric.buildActivity(IMLocationActivity::class.java, place).setup().get()
        picker.findViewById<EditText>(R.id.locationAddress).setText("上海外滩")
        picker.findViewById<TextView>(R.id.locationConfirm).performClick()
        assertTrue(picker.isFinishing)
        assertEquals("上海外滩", publish.text(R.id.add_address))

        shadowOf(publish).clickMenuItem(R.id.publish)
        idle(5000) { toast() == "发布成功" }
        assertEquals("发布成功", toast())
        // The screen finishes only after a delay, so the main looper's clock is run on 600 ms
        // before isFinishing is checked.
        later(600)
        assertTrue(publish.isFinishing)
        // The result the feed gets back is code 1000 with TYPE 1 for a post; the question test
        // below expects TYPE 2.
        assertEquals(1000, shadowOf(publish).resultCode)
        assertEquals(1, shadowOf(publish).resultIntent.getIntExtra("TYPE", 0))

        // Back on the feed, the discover page (which reloads on every resume) has the post first.
        screen.pause().resume()
        // The pause and resume above make the discover page reload, and showPage then brings it
        // into view at index 0.
        showPage(main, 0)
        val list = page(main, "发现")
        assertEquals("海边的日落", rowTexts(list, R.id.dynamicText).first())
        // The row's data object is read straight from the adapter to check the address and image
        // fields, which the row texts do not show.
        val first = (list.adapter as RecyclerAdapter<*>).dataList[0] as DynamicList
        assertEquals("上海外滩", first.address)
        val url = first.img!!
        // The stored image URL must point at the test server's port, which shows the upload went
        // there. Fetching it must then return bytes.
        assertTrue(url, url.startsWith("http://127.0.0.1:${server.port()}/"))
        assertTrue(URL(url).openStream().use { it.readBytes() }.isNotEmpty())
    }

    @Test
    fun publishingWithEmptyTextShowsItsMessageAndSendsNothing() {
        val me = login("阿明")
        val publish = Robolectric.buildActivity(PublishActivity::class.java).setup().get()
        idle()
        shadowOf(publish).clickMenuItem(R.id.publish)
        idle()
        assertEquals("内容不能为空", toast())
        assertEquals(0, postsOf(me, me))
    }

    @Test
    fun aTextOnlyPostKeepsThePickedLocation() {
        // A post without images is sent with the location picked for it.
        val me = login("阿明")
        val publish = Robolectric.buildActivity(PublishActivity::class.java).setup().get()
        idle()
        publish.findViewById<EditText>(R.id.dynamicEdit).setText("外滩散步")
        publish.findViewById<TextView>(R.id.add_address).performClick()
        val picker = Robolectric.buildActivity(IMLocationActivity::class.java, shadowOf(publish).nextStartedActivity).setup().get()
        picker.findViewById<EditText>(R.id.locationAddress).setText("上海外滩")
        picker.findViewById<TextView>(R.id.locationConfirm).performClick()
        shadowOf(publish).clickMenuItem(R.id.publish)
        idle { toast() == "发布成功" }
        // sent[0] is the newest of my posts, and the only one this test makes, so its address must
        // be the picked location.
        val sent = api("a/forum/getList", me.token, "user_id" to me.uid).getAsJsonObject("data").getAsJsonArray("data")
        assertEquals("上海外滩", sent[0].asJsonObject.get("address").asString)
    }

    @Test
    fun publishingAQuestionFromTheQuestionLink() {
        val me = login("阿明")
        val publish = Robolectric.buildActivity(PublishActivity::class.java).setup().get()
        idle()
        // Tapping the question link switches the screen to its question form, with separate title
        // and info fields.
        publish.findViewById<TextView>(R.id.question).performClick()
        idle()
        publish.findViewById<EditText>(R.id.questionEdit).setText("怎么找到靠谱的装修队")
        publish.findViewById<EditText>(R.id.answerEdit).setText("预算十万")
        shadowOf(publish).clickMenuItem(R.id.publish)
        idle { toast() == "发布成功" }
        assertEquals("发布成功", toast())
        later(600)
        assertEquals(2, shadowOf(publish).resultIntent.getIntExtra("TYPE", 0))
        // The first row of answer/list is taken as the question just published. Its title and info
        // must match the two fields.
        val q = api("a/answer/list", me.token).getAsJsonObject("data").getAsJsonArray("data")[0].asJsonObject
        assertEquals("怎么找到靠谱的装修队", q.get("title").asString)
        assertEquals("预算十万", q.get("info").asString)
    }

    @Test
    fun searchFromTheFeedFindsMatchingPosts() {
        val me = login("阿明")
        post(me, "周末去爬山")
        post(me, "今天加班")

        val main = dynamicTab()
        // On the dynamic tab, toolbar_menu is the entry to search and starts SearchActivity.
        main.findViewById<ImageView>(R.id.toolbar_menu).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(SearchActivity::class.java.name, intent.component!!.className)
        val search = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
        idle()
        val field = search.findViewById<EditText>(R.id.searchEdit)
        field.setText("爬山")
        // Search runs on the keyboard's search action rather than a button. onEditorAction with
        // IME_ACTION_SEARCH fires the field's listener.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val results = search.findViewById<RecyclerView>(R.id.resultList)
        idle { (results.adapter?.itemCount ?: 0) > 0 }
        // Of the two posts, only the one containing 爬山 may come back.
        assertEquals(listOf("周末去爬山"), rowTexts(results, R.id.dynamicText))
    }
}
