package com.milavex.myself

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.ashokvarma.bottomnavigation.BottomNavigationBar
import com.google.gson.JsonObject
import com.milavex.AppTest
import com.milavex.MainActivity
import com.milavex.ProxyFactory
import com.milavex.R
import com.milavex.module.myself.MyselfMainFragment
import org.junit.Before
import org.robolectric.Robolectric
import java.util.concurrent.atomic.AtomicInteger

/** Users and data made through the backend stand-in, and what the myself screens show. */
abstract class MyselfTestBase : AppTest() {
    companion object {
        private val seq = AtomicInteger((System.currentTimeMillis() % 1000000).toInt())
    }

    /** Screens of earlier tests stay registered with the shared observables otherwise. */
    @Before
    fun forgetEarlierScreens() {
        ProxyFactory.getWXPayObservable().deleteObservers()
        ProxyFactory.getWXShareObservable().deleteObservers()
        ProxyFactory.getUserUpdateObservable().deleteObservers()
        ProxyFactory.getUserAuthObservable().deleteObservers()
        ProxyFactory.getUpdateBankObservable().deleteObservers()
    }

    val JsonObject.token: String get() = get("token").asString
    val JsonObject.uid: Int get() = get("id").asInt
    val JsonObject.phone: String get() = get("phone").asString

    /** A new account with the given nickname; its login data. */
    fun user(name: String): JsonObject {
        val data = account("139" + seq.incrementAndGet().toString().padStart(8, '0'))
        api("a/user/edit", data.token, "type" to 3, "nickname" to name)
        return data
    }

    /** A new account, stored as the app's logged-in user the way the login screen stores it. */
    fun login(name: String): JsonObject {
        val data = user(name)
        relogin(data)
        return data
    }

    /** Stores [who]'s current profile from the server as the app's user, with its token. */
    fun relogin(who: JsonObject) {
        storeLogin(who.token)
    }

    fun detail(who: JsonObject): JsonObject = api("a/personal/detail", who.token).getAsJsonObject("data")

    /** Verifies [who]'s name and bank card through the backend. */
    fun verify(who: JsonObject, name: String = "王小明") {
        api("a/identification/action", who.token, "iden_name" to name, "iden_id_number" to "11010519491231002X",
            "iden_bank_name" to "招商银行", "iden_bank_number" to "6225880112345674", "iden_phone" to who.phone)
    }

    fun balance(who: JsonObject): Int = api("a/money/amount", who.token).getAsJsonObject("data").get("amount").asInt

    /** MainActivity with its myself tab shown, and the tab's fragment view. */
    fun myselfTab(): Pair<FragmentActivity, View> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationBar>(R.id.bottomBar).selectTab(4)
        idle()
        val fragment = main.supportFragmentManager.fragments.first { it is MyselfMainFragment }
        return main to fragment.requireView()
    }


    fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()
    fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

}
