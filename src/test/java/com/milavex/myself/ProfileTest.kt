/*
 * Exercises the myself card, profile editing, settings pages and logging out under Robolectric.
 * Each test logs in a fresh account through the base class, then either opens the myself tab of
 * MainActivity with myselfTab() or builds a single activity, acts on its views and dialogs, and
 * checks the result on screen, in toasts and on the backend through api() and detail(). Where one
 * screen starts another, the started intent is taken from the shadow and either asserted on or
 * used to build the next activity, so the tests follow the same path a user would. Two private
 * helpers serve the dialog-list and QR code checks.
 */
package com.milavex.myself

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.getRecyclerView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.milavex.R
import com.milavex.http.UserUtils
import com.milavex.module.dynamic.userCenter.UserCenter2Activity
import com.milavex.module.login.RegisterOrLoginActivity
import com.milavex.module.myself.FeedBackActivity
import com.milavex.module.myself.IdentificationActivity
import com.milavex.module.myself.InfoEditActivity
import com.milavex.module.myself.ManageActivity
import com.milavex.module.myself.MeSettingActivity
import com.milavex.module.myself.TakePhotoActivity
import com.milavex.module.myself.UserBarcodeActivity
import com.milavex.module.myself.UserEditActivity
import com.milavex.utils.LocalStorage
import com.milavex.widget.SwitchView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL

/** The card, the profile, the settings centre and logging out. */
class ProfileTest : MyselfTestBase() {

    /**
     * Clicks the first row of a MaterialDialog list. A RecyclerView has no child views until it is
     * measured and laid out, so it is given a 1000 by 1000 box first; without that, getChildAt(0)
     * would return null. The trailing idle() lets the click's work run before the caller reads its
     * results.
     */
    private fun clickFirstListItem(dialog: MaterialDialog) {
        val items = dialog.getRecyclerView()
        items.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST))
        items.layout(0, 0, 1000, 1000)
        items.getChildAt(0).performClick()
        idle()
    }

    @Test
    fun myCardShowsMyNicknameNumberAndTheUnreadBoardCount() {
        val me = login("小明")
        val guest = user("访客")
        api("a/set/meet", guest.token, "time" to System.currentTimeMillis() + 3600_000, "user_id" to me.uid,
            "address" to "咖啡馆", "phone" to "13800000000")

        // A guest's meet request puts one notice on my board, which the card shows in R.id.board
        // once it becomes visible.
        val (_, card) = myselfTab()
        idle { card.findViewById<TextView>(R.id.board).visibility == View.VISIBLE }

        assertEquals("小明", card.text(R.id.name))
        assertEquals("编号：" + detail(me).get("number").asString, card.text(R.id.user_code))
        // The expected text is the app's own board_count string formatted with 1, so it follows
        // whatever the resource says.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.board_count, 1), card.text(R.id.board))
    }

    @Test
    fun aPickedAvatarIsUploadedAndSavedOnTheServer() {
        val me = login("小明")
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val image = File(app.cacheDir, "me.png")
        // The image is fetched from the backend and written to the cache dir, so the picker result
        // below can point at a local file Uri.
        image.writeBytes(URL("${base}h/img/beach.png").openStream().use { it.readBytes() })

        val (main, card) = myselfTab()
        // The user answers the start-up permission request first (a pending one would take the
        // picker's result).
        val asked = shadowOf(main).lastRequestedPermission
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        // Waits until reading OSSManager.ossService no longer throws, so the upload service is
        // ready before an image is picked.
        idle { runCatching { com.milavex.oss.OSSManager.ossService }.isSuccess }
        card.findViewById<View>(R.id.user_icon).performClick()
        clickFirstListItem(ShadowDialog.getLatestDialog() as MaterialDialog) // 从相册选择
        val pick = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // The picker never really opens; its result is handed straight to main with the file Uri
        // as data.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))

        // The upload and the profile save run in the background, so the server's pic field is
        // polled until it is non-empty; the call returns false if it never fills.
        assertTrue(idle(8000) { detail(me).get("pic").asString.isNotEmpty() })
        val url = detail(me).get("pic").asString
        assertTrue(url, url.startsWith(base))
        // The saved url must lie under the backend base and serve a non-empty file.
        assertTrue(URL(url).openStream().use { it.readBytes() }.isNotEmpty())
    }

    @Test
    fun theMeetPriceIsSavedInFenAndZeroIsRefused() {
        val me = login("小明")
        val (_, card) = myselfTab()

        card.findViewById<View>(R.id.ll_meet).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // A price of 0 is refused with a toast, and the dialog stays open for the next value.
        dialog.findViewById<EditText>(R.id.meet_price).setText("0")
        dialog.findViewById<View>(R.id.btn_ok).performClick()
        assertEquals("加团友金额不能为0", toast())

        dialog.findViewById<EditText>(R.id.meet_price).setText("88.5")
        dialog.findViewById<View>(R.id.btn_ok).performClick()
        idle { toast() == "设置成功" }
        assertEquals("设置成功", toast())
        // The price is stored in fen, so 88.5 is saved as 8850.
        assertEquals(8850, detail(me).get("meet_price").asInt)
    }

    @Test
    fun aChangedNicknameIsWhatTheCardAndTheServerShow() {
        val me = login("小明")
        val (main, card) = myselfTab()
        card.findViewById<View>(R.id.user_edit).performClick()
        val edit = Robolectric.buildActivity(UserEditActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        idle()

        edit.findViewById<View>(R.id.ll_nickname).performClick()
        val started = shadowOf(edit).nextStartedActivity
        assertEquals(InfoEditActivity::class.java.name, started.component!!.className)
        // The nickname screen receives the current nickname in its content extra.
        assertEquals("小明", started.getStringExtra("content"))
        val info = Robolectric.buildActivity(InfoEditActivity::class.java, started).setup().get()
        info.findViewById<EditText>(R.id.editText).setText("")
        info.findViewById<View>(R.id.submit).performClick()
        // An empty nickname is refused with a toast before anything is sent.
        assertEquals("请输入内容", toast())

        info.findViewById<EditText>(R.id.editText).setText("大明")
        info.findViewById<View>(R.id.submit).performClick()
        idle { info.isFinishing }

        assertTrue(info.isFinishing)
        assertEquals("大明", detail(me).get("nickname").asString)
        assertEquals("大明", UserUtils.getUser()!!.nickname)
        assertEquals("大明", edit.text(R.id.tv_nickname))
        // The new name has to reach the server, the cached UserUtils user, the open edit screen
        // and the card already on display.
        assertEquals("大明", card.text(R.id.name))
    }

    @Test
    fun companyImagesAreListedAndACheckedOneIsDeleted() {
        val me = login("小明")
        // Two image urls, each quoted and separated by a comma, are saved for the user, so the
        // grid should show two items.
        api("a/user/edit", me.token, "type" to 9, "image" to "\"${base}h/img/a.png\",\"${base}h/img/b.png\"")

        val photos = Robolectric.buildActivity(TakePhotoActivity::class.java,
            Intent().putExtra(TakePhotoActivity.TAKE_TYPE, TakePhotoActivity.TAKE_IAMGE)).setup().get()
        val grid = photos.findViewById<GridView>(R.id.gv_photo)
        idle { grid.adapter.count == 2 }
        assertEquals(2, grid.adapter.count)

        photos.findViewById<View>(R.id.edit_img).performClick()
        // Edit mode is switched on first, then the check box of the view the adapter builds for
        // position 0 is clicked to mark that image.
        grid.adapter.getView(0, null, grid).findViewById<CheckBox>(R.id.image_check).performClick()
        photos.findViewById<View>(R.id.deleteImage).performClick()
        idle { grid.adapter.count == 1 }

        assertEquals(1, grid.adapter.count)
        // One image must be left on the server as well as in the grid.
        assertEquals(1, api("a/pic/listUserImage", me.token, "user_id" to me.uid).getAsJsonObject("data").get("total").asInt)
    }

    @Test
    fun myQrCardCarriesMyInviteLinkAndCanBeCopied() {
        val me = login("小明")
        val barcode = Robolectric.buildActivity(UserBarcodeActivity::class.java).setup().get()

        val bitmap = (barcode.findViewById<ImageView>(R.id.contact_group_qrcode).drawable as BitmapDrawable).bitmap
        val link = "http://invite.example/h/invite/invite?user_id=${me.uid}"
        // The QR code is decoded from the drawn bitmap and must hold exactly this invite link with
        // my user id.
        assertEquals(link, decode(bitmap))

        barcode.findViewById<View>(R.id.share_uber).performClick()
        assertEquals("已复制", toast())
        val clipboard = barcode.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copy button puts the same link on the clipboard as its first item.
        assertEquals(link, clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    /**
     * Reads the bitmap's ARGB pixels into an array and has ZXing binarize and decode them;
     * QRCodeReader throws if no code is found, which fails the test.
     */
    private fun decode(bitmap: Bitmap): String {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
    }

    @Test
    fun theSettingsCentreChecksForUpdatesAndOpensItsPages() {
        login("小明")
        val settings = Robolectric.buildActivity(MeSettingActivity::class.java).setup().get()

        settings.findViewById<View>(R.id.update).performClick()
        idle { toast() != null }
        // The update check is answered in the background, so the toast is awaited before it is
        // compared.
        assertEquals("当前已是最新版，不需要更新", toast())

        settings.findViewById<View>(R.id.identification).performClick()
        // nextStartedActivity takes intents off the shadow's queue, so each check sees the
        // activity started by the click just before it.
        assertEquals(IdentificationActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
        settings.findViewById<View>(R.id.ll_manage).performClick()
        assertEquals(ManageActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
        settings.findViewById<View>(R.id.feed_back).performClick()
        assertEquals(FeedBackActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
    }

    @Test
    fun aTeamSwitchedOffNoLongerShowsMeToOthers() {
        val me = login("小明")
        val other = user("老王")
        // The team is created through the backend, and its id is kept to look for it in another
        // user's view later.
        val team = api("a/team/add", me.token, "name" to "Alpha团", "team_member_num" to 5).getAsJsonObject("data").get("id").asInt

        val manage = Robolectric.buildActivity(ManageActivity::class.java).setup().get()
        val list = manage.findViewById<ExpandableListView>(R.id.manageList)
        idle { list.expandableListAdapter.groupCount > 0 }
        // The child view is built straight from the adapter for group 0, child 0, without any
        // layout, and the team's switch starts opened.
        val row = list.expandableListAdapter.getChildView(0, 0, false, null, list)
        assertEquals("Alpha团", row.findViewById<TextView>(R.id.group_name).text.toString())
        val switch = row.findViewById<SwitchView>(R.id.switch_view)
        assertTrue(switch.isOpened)

        switch.performClick()
        idle { !switch.isOpened }

        assertFalse(switch.isOpened)
        val shown = api("a/team/list", other.token, "user_id" to me.uid).getAsJsonArray("data")
        // After the switch is turned off, the team list that another user fetches for me must no
        // longer contain the team's id.
        assertTrue(shown.none { it.asJsonObject.get("id").asInt == team })
    }

    @Test
    fun feedbackIsSentAndAnEmptyOneIsRefused() {
        login("小明")
        val feedback = Robolectric.buildActivity(FeedBackActivity::class.java).setup().get()

        feedback.findViewById<View>(R.id.submit).performClick()
        assertEquals("请输入您的宝贵意见", toast())
        // Empty feedback is refused with a toast and the screen stays open.
        assertFalse(feedback.isFinishing)

        feedback.findViewById<EditText>(R.id.feed).setText("希望增加夜间模式")
        feedback.findViewById<View>(R.id.submit).performClick()
        idle { feedback.isFinishing }
        assertEquals("提交成功", toast())
        assertTrue(feedback.isFinishing)
    }

    @Test
    fun loggingOutForgetsTheUserAndTheImLoginAndOpensTheLoginScreen() {
        login("小明")
        // IM login data is stored first, so the logout can be seen to clear it.
        LocalStorage.saveNIMUserInfo("mv1", "nimtoken")
        val settings = Robolectric.buildActivity(MeSettingActivity::class.java).setup().get()

        settings.findViewById<View>(R.id.login_out).performClick()
        // Logging out asks for confirmation in a dialog, and only its btn_out goes on.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_out).performClick()

        assertEquals(RegisterOrLoginActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
        assertTrue(settings.isFinishing)
        assertNull(UserUtils.getUser())
        assertTrue(UserUtils.getToken().isNullOrEmpty())
        assertEquals("", LocalStorage.takeOutNimAccount())
        // After logout no user or token is left, and the IM account and token read back as empty
        // strings.
        assertEquals("", LocalStorage.takeOutNimToken())
    }

    @Test
    fun theSecondProfileScreenOpensItsRewardSheet() {
        val me = login("小明")
        val center = Robolectric.buildActivity(UserCenter2Activity::class.java,
            Intent().putExtra("user_id_param", me.uid)).setup().get()
        // The user_id_param extra is what sets the screen's userId.
        assertEquals(me.uid, center.userId)

        center.findViewById<View>(R.id.reward).performClick()
        idle()
        // The reward sheet is a fragment added under the tag reward once the click's work has run.
        assertNotNull(center.supportFragmentManager.findFragmentByTag("reward"))
    }
}
