/*
 * Covers getting into the app: a code login that sends a new account to registration, refusing a
 * bad phone number, a missing agreement or a wrong code, and resetting a password and then logging
 * in with it. It also covers filling in the registration profile, the privacy link, a token the
 * server rejects, and the splash update check. Screens are built with Robolectric and driven by
 * clicks, with idle and idleMainLooper run before the next check. The server hands out pending
 * codes and published versions, and UserUtils reads back the token and user the app saved.
 */
package com.milavex.login

import android.content.Intent
import android.net.Uri
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.milavex.AppTest
import com.milavex.BuildConfig
import com.milavex.MainActivity
import com.milavex.R
import com.milavex.SplashActivity
import com.milavex.http.UserUtils
import com.milavex.module.login.ForgetActivity
import com.milavex.module.login.RegisterActivity
import com.milavex.module.login.RegisterOrLoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper

/** Start and log in. */
class LoginTest : AppTest() {

    /**
     * setup takes the activity through create, start and resume so that its views are ready.
     */
    private fun loginScreen() = Robolectric.buildActivity(RegisterOrLoginActivity::class.java).setup().get()

    private fun RegisterOrLoginActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    @Test
    fun codeLoginOfNewAccountOpensRegistration() {
        val a = loginScreen()
        a.type(R.id.register_tel, "13800000001")
        a.findViewById<TextView>(R.id.sendCode).performClick()
        idle()
        assertEquals("发送成功", lastToast())
        // The code sent for this phone number is read back from the server.
        val code = server.pendingCode("13800000001")
        assertNotNull(code)
        a.type(R.id.register_verifyCode, code)
        // The agreement box must be checked, or the login stops with the private_fail toast, as
        // the next test shows.
        a.findViewById<CheckBox>(R.id.checkbox).isChecked = true
        a.findViewById<TextView>(R.id.register_login).performClick()
        idle()
        assertEquals("登录成功", lastToast())
        // Advances the main looper clock by two seconds before the next screen is checked.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS)
        assertEquals(RegisterActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
        assertNotNull(UserUtils.getToken())
        // create_user is 1 right after this login makes the account; saving the profile later
        // turns it to 2.
        assertEquals(1, UserUtils.getUser()!!.create_user)
    }

    @Test
    fun wrongCodeOrBadPhoneOrNoAgreementIsRefused() {
        val a = loginScreen()
        // Seven digits; the toast is read with no idle, so the refusal happens on the click
        // itself.
        a.type(R.id.register_tel, "1380000")
        a.findViewById<TextView>(R.id.sendCode).performClick()
        assertEquals(a.getString(R.string.telephone_fail), lastToast())
        a.type(R.id.register_tel, "13800000002")
        a.type(R.id.register_verifyCode, "0000")
        // With the box unchecked, the agreement toast appears even though the code is also wrong.
        a.findViewById<TextView>(R.id.register_login).performClick()
        assertEquals(a.getString(R.string.private_fail), lastToast())
        a.findViewById<CheckBox>(R.id.checkbox).isChecked = true
        a.findViewById<TextView>(R.id.register_login).performClick()
        idle()
        // Once the box is checked, the wrong code is tried and no token is saved.
        assertTrue(lastToast() != "登录成功")
        assertNull(UserUtils.getToken())
    }

    @Test
    fun forgottenPasswordIsResetThenPasswordLoginOpensMain() {
        account("13800000003", "张三")
        val f = Robolectric.buildActivity(ForgetActivity::class.java).setup().get()
        f.findViewById<EditText>(R.id.register_tel).setText("13800000003")
        f.findViewById<TextView>(R.id.sendCode).performClick()
        idle()
        assertEquals("验证码发送成功", lastToast())
        f.findViewById<EditText>(R.id.register_verifyCode).setText(server.pendingResetCode("13800000003"))
        f.findViewById<EditText>(R.id.register_password).setText("secret123")
        f.findViewById<TextView>(R.id.forget_password).performClick()
        idle()
        assertEquals("密码重置成功！返回登入", lastToast())

        val a = loginScreen()
        // After this click the form is filled with register_password instead of a code.
        a.findViewById<TextView>(R.id.swap_btn).performClick()
        a.type(R.id.register_tel, "13800000003")
        // A wrong password comes first, to show that a failed login saves no token.
        a.type(R.id.register_password, "wrongpass1")
        a.findViewById<CheckBox>(R.id.checkbox).isChecked = true
        a.findViewById<TextView>(R.id.register_login).performClick()
        idle()
        assertNull(UserUtils.getToken())
        a.type(R.id.register_password, "secret123")
        a.findViewById<TextView>(R.id.register_login).performClick()
        idle()
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS)
        assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
    }

    private fun fillProfile(r: RegisterActivity) {
        r.findViewById<EditText>(R.id.register_name).setText("李四")
        // the nickname is optional and left empty
        r.findViewById<TextView>(R.id.register_industry).performClick()
        // The industry is picked in two steps, from a first list and then a second dialog, each
        // time taking the top item.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        idle()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        idle()
        r.findViewById<TextView>(R.id.register_job).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        idle()
        // Submitting the profile is what starts the next screen that the callers check.
        r.findViewById<TextView>(R.id.register_ok).performClick()
        idle()
    }

    @Test
    fun registrationProfileIsSavedAndOpensMain() {
        loginApp("13800000004")
        val r = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        idle()
        fillProfile(r)
        assertEquals(MainActivity::class.java.name, shadowOf(r).nextStartedActivity.component?.className)
        assertEquals("李四", UserUtils.getUser()!!.name)
        val detail = api("a/personal/detail", UserUtils.getToken()).getAsJsonObject("data")
        // create_user moves from 1 to 2 once the profile is saved.
        assertEquals(2, detail.get("create_user").asInt)
    }

    @Test
    fun privacyLinkOpensBrowser() {
        val a = loginScreen()
        val text = a.findViewById<TextView>(R.id.privateAgree).text as Spanned
        // The first ClickableSpan in the agreement text is clicked directly, because a plain view
        // click does not reach a span.
        text.getSpans(0, text.length, ClickableSpan::class.java)[0].onClick(a.findViewById(R.id.privateAgree))
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse("http://portal.example/h/html/secret"), intent.data)
    }

    @Test
    fun expiredTokenLandsOnLoginScreenWithUserCleared() {
        loginApp("13800000005")
        // A token the server does not know, so the profile submit is refused and the app clears
        // the user and returns to login.
        UserUtils.saveToken("no-such-token")
        val r = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        idle()
        fillProfile(r)
        assertNull(UserUtils.getUser())
        assertEquals(RegisterOrLoginActivity::class.java.name, shadowOf(r).nextStartedActivity.component?.className)
    }

    @Test
    fun onlyAForcedUpdateHoldsTheSplash() {
        // publishVersion changes shared server state, so the finally block restores the current
        // version for the other tests.
        try {
            // A newer version with 0 as the second argument lets the splash move on, and with 1 it
            // holds the splash.
            server.publishVersion(BuildConfig.VERSION_CODE + 1, 0)
            val optional = Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
            idle()
            // Five seconds of looper time cover the splash's wait before it leaves.
            ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS)
            assertEquals(RegisterOrLoginActivity::class.java.name, shadowOf(optional).nextStartedActivity.component?.className)

            server.publishVersion(BuildConfig.VERSION_CODE + 1, 1)
            val forced = Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
            idle()
            ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS)
            assertNull(shadowOf(forced).nextStartedActivity)
        } finally {
            server.publishVersion(BuildConfig.VERSION_CODE, 0)
        }
    }

    @Test
    fun splashChecksUpdateThenLeavesForLoginWhenLoggedOut() {
        // With no user logged in, the splash goes on to the login screen.
        val s = Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        idle()
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS)
        assertEquals(RegisterOrLoginActivity::class.java.name, shadowOf(s).nextStartedActivity.component?.className)
    }
}
