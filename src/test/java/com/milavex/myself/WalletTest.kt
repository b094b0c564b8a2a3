/*
 * Robolectric tests cover the wallet: balance display, withdrawals, recharges, the WeChat pay
 * callback and identity verification. Each is checked both on screen and against the server. Money
 * goes in through server.deposit in hundredths and is shown or typed in yuan, so 12345 appears as
 * 123.45, and typing 50 takes 5000. verifiedWithMoney prepares a user who can withdraw, while
 * tests expecting refusals log in a plain user. The WeChat tests build WXPayEntryActivity from a
 * wxIntent carrying a PayResp and watch how a ChargeActivity that is already open reacts.
 */
package com.milavex.myself

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.milavex.R
import com.milavex.http.UserUtils
import com.milavex.module.myself.ChargeActivity
import com.milavex.module.myself.IdentificationActivity
import com.milavex.module.myself.PocketActivity
import com.milavex.module.myself.PocketDetailActivity
import com.milavex.module.myself.WithDrawActivity
import com.milavex.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The wallet, verification and the WeChat pay callback. */
class WalletTest : MyselfTestBase() {

    /** A logged-in user with a verified bank card and [fen] in the wallet. */
    private fun verifiedWithMoney(fen: Int) = user("小明").also {
        // Verification and deposit change server data first, and relogin runs last, so the session
        // follows both.
        verify(it)
        server.deposit(it.phone, fen)
        relogin(it)
    }

    @Test
    fun theWalletShowsMyBalance() {
        val me = login("小明")
        server.deposit(me.phone, 12345)
        // myselfTab gives the main activity and the personal tab's card, whose pocket entry starts
        // the wallet.
        val (main, card) = myselfTab()

        card.findViewById<View>(R.id.ll_pocket).performClick()
        val started = shadowOf(main).nextStartedActivity
        assertEquals(PocketActivity::class.java.name, started.component!!.className)
        val pocket = Robolectric.buildActivity(PocketActivity::class.java, started).setup().get()
        idle { pocket.text(R.id.money_detail).isNotEmpty() }
        // 12345 deposited is shown as 123.45, divided by 100 with two decimals.
        assertEquals("123.45", pocket.text(R.id.money_detail))
    }

    @Test
    fun aWithdrawalLowersTheBalanceAndAddsARecord() {
        val me = verifiedWithMoney(20000)
        val withdraw = Robolectric.buildActivity(WithDrawActivity::class.java).setup().get()
        idle()
        // The verified user's bank card number fills choose_phone as the screen opens.
        assertEquals("6225880112345674", withdraw.text(R.id.choose_phone))

        // The agreement box must be ticked before submit, as the messages test shows.
        withdraw.findViewById<View>(R.id.ll_agree).performClick()
        withdraw.findViewById<EditText>(R.id.withdraw_money).setText("50")
        withdraw.findViewById<View>(R.id.submit).performClick()
        idle { withdraw.isFinishing }

        assertEquals("提现成功，请等待交易成功短信", toast())
        // 20000 − 50 × 100 = 15000 left.
        assertEquals(15000, balance(me))
        val detail = Robolectric.buildActivity(PocketDetailActivity::class.java).setup().get()
        val list = detail.findViewById<RecyclerView>(R.id.pocketDetailList)
        idle { (list.adapter?.itemCount ?: 0) == 2 }
        // Newest first: the withdrawal, then the initial deposit, which the detail list shows as a
        // recharge of +200.00元.
        assertEquals(listOf("提现", "充值"), rowTexts(list, R.id.pocket_type))
        assertEquals(listOf("-50.00元", "+200.00元"), rowTexts(list, R.id.pocket_amount))
    }

    @Test
    fun theWithdrawFormShowsItsMessages() {
        login("小明")
        val withdraw = Robolectric.buildActivity(WithDrawActivity::class.java).setup().get()
        idle()
        withdraw.findViewById<EditText>(R.id.withdraw_money).setText("50")
        withdraw.findViewById<View>(R.id.submit).performClick()
        // Without agreement the submit stops first; the bank card check only comes after the box
        // is ticked.
        assertEquals("未同意《能人服务协议》", toast())

        withdraw.findViewById<View>(R.id.ll_agree).performClick()
        withdraw.findViewById<View>(R.id.submit).performClick()
        // A user who never verified is pointed to verification and the form stays open.
        assertEquals("请先去'我的-设置中心-实名认证'验证银行卡号", toast())
        assertFalse(withdraw.isFinishing)
    }

    @Test
    fun withdrawingMoreThanTheBalanceIsRefusedAndNothingIsTaken() {
        val me = verifiedWithMoney(3000)
        val withdraw = Robolectric.buildActivity(WithDrawActivity::class.java).setup().get()
        idle()

        withdraw.findViewById<View>(R.id.ll_agree).performClick()
        withdraw.findViewById<EditText>(R.id.withdraw_money).setText("50")
        withdraw.findViewById<View>(R.id.submit).performClick()
        // The refusal toast may come after a round trip, so the test waits for any toast.
        idle { toast() != null }

        assertEquals("余额不足", toast())
        assertFalse(withdraw.isFinishing)
        // 3000 is 30 yuan, under the 50 asked for, and the balance is unchanged.
        assertEquals(3000, balance(me))
    }

    @Test
    fun aWeChatRechargeIsOnlyStartedSoTheBalanceStays() {
        val me = login("小明")
        val charge = Robolectric.buildActivity(ChargeActivity::class.java).setup().get()
        // the screen opens on the channel it pays with until another is chosen
        assertEquals("支付宝充值", charge.text(R.id.pay_type))
        charge.findViewById<View>(R.id.choose_type).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.weixin).performClick()
        dialog.findViewById<View>(R.id.btn_ok).performClick()
        assertEquals("微信充值", charge.text(R.id.pay_type))

        charge.findViewById<EditText>(R.id.pay_money).setText("30")
        charge.findViewById<View>(R.id.submit).performClick()
        // Starting WeChat pay only hands off; without a pay answer the screen stays open and the
        // balance stays 0.
        idle()

        assertFalse(charge.isFinishing)
        assertEquals(0, balance(me))
    }

    @Test
    fun theWeChatPayAnswerReachesTheWaitingRechargeScreen() {
        login("小明")
        val charge = Robolectric.buildActivity(ChargeActivity::class.java).setup().get()
        charge.findViewById<View>(R.id.choose_type).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.weixin).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_ok).performClick()
        charge.findViewById<EditText>(R.id.pay_money).setText("30")
        charge.findViewById<View>(R.id.submit).performClick()
        idle()

        val cancelled = Robolectric.buildActivity(WXPayEntryActivity::class.java,
            wxIntent(WXPayEntryActivity::class.java, PayResp().apply { errCode = -2 })).setup().get()
        assertTrue(cancelled.isFinishing)
        assertEquals("用户取消", toast())
        assertFalse(charge.isFinishing)

        Robolectric.buildActivity(WXPayEntryActivity::class.java,
            wxIntent(WXPayEntryActivity::class.java, PayResp().apply { errCode = 0 })).setup()
        assertEquals("充值成功", toast())
        assertTrue(charge.isFinishing)
    }

    @Test
    fun verificationMarksMeVerifiedAndReachesAnOpenWithdrawScreen() {
        val me = login("小明")
        val withdraw = Robolectric.buildActivity(WithDrawActivity::class.java).setup().get()
        // The withdraw screen is built before verification, so the last check proves it picks up
        // the new card without being rebuilt.
        val identify = Robolectric.buildActivity(IdentificationActivity::class.java).setup().get()

        identify.findViewById<EditText>(R.id.name).setText("王小明")
        identify.findViewById<EditText>(R.id.identify_card).setText("11010519491231002X")
        identify.findViewById<EditText>(R.id.bank_name).setText("招商银行")
        identify.findViewById<EditText>(R.id.bank_card).setText("6225880112345674")
        identify.findViewById<View>(R.id.submit).performClick()
        idle { identify.isFinishing }

        assertEquals("认证成功", toast())
        // Both the locally stored user and the server's detail must read iden_pass 1.
        assertEquals(1, UserUtils.getUser()!!.iden_pass)
        assertEquals(1, detail(me).get("iden_pass").asInt)
        assertEquals("6225880112345674", withdraw.text(R.id.choose_phone))
    }

    @Test
    fun anInvalidIdCardOrBankCardIsRefusedBeforeAnythingIsSent() {
        val me = login("小明")
        val identify = Robolectric.buildActivity(IdentificationActivity::class.java).setup().get()
        identify.findViewById<EditText>(R.id.name).setText("王小明")
        identify.findViewById<EditText>(R.id.identify_card).setText("110105194902300021")
        identify.findViewById<EditText>(R.id.bank_name).setText("招商银行")
        identify.findViewById<EditText>(R.id.bank_card).setText("6225880112345674")
        identify.findViewById<View>(R.id.submit).performClick()
        // The ID number is refused by the app itself, before any request is sent.
        assertEquals("请输入正确的身份证", toast())

        identify.findViewById<EditText>(R.id.identify_card).setText("11010519491231002X")
        // With an accepted ID, this bank card number, which differs from the accepted one only in
        // its last digit, must be refused.
        identify.findViewById<EditText>(R.id.bank_card).setText("6225880112345675")
        identify.findViewById<View>(R.id.submit).performClick()
        assertEquals("请输入正确的银行卡号", toast())

        idle()
        assertFalse(identify.isFinishing)
        // On the server iden_pass still reads 2, while a successful verification gives 1, so
        // nothing was submitted.
        assertEquals(2, detail(me).get("iden_pass").asInt)
    }
}
