/*
 * Robolectric tests for the leaderboard pages, adding a friend from a ranking row, and the search
 * screen reached from the main screen, the task list, the team list and the leaderboard. Each test
 * seeds accounts and data through the PlazaTest helpers and the backend, logs in a fresh user,
 * builds the screen and clicks through it. It then checks the Intent of the next started screen.
 * Lists fill in asynchronously, so every check on shown text waits inside settle. A search screen
 * is always built from the Intent the calling screen started, so it receives whatever extras that
 * caller put in.
 */
package com.milavex.plaza

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.milavex.MainActivity
import com.milavex.R
import com.milavex.module.dynamic.userCenter.UserCenterActivity
import com.milavex.module.message.im.TeamInfoActivity
import com.milavex.module.plaza.LeaderboardActivity
import com.milavex.module.plaza.SearchActivity
import com.milavex.module.plaza.SeniorityFragment
import com.milavex.module.plaza.SeniorityHolder
import com.milavex.module.plaza.TaskDetailsActivity
import com.milavex.module.plaza.TaskLisActivity
import com.milavex.module.plaza.TaskListHolder
import com.milavex.module.plaza.UberListActivity
import com.milavex.module.plaza.UberListHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Leaderboards, adding a friend from a list, and the plaza searches. */
@Config(qualifiers = "w400dp-h2000dp")
class PlazaSearchTest : PlazaTest() {

    /**
     * The cast uses star projections because SearchActivity is generic and these tests do not care
     * about its type arguments.
     */
    private fun search(intent: Intent) =
        Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get() as SearchActivity<*, *>

    /**
     * Triggers the search the way the keyboard's search key does: the text goes into the edit
     * field nested inside the searchView layout, then the IME search action fires on it.
     */
    private fun SearchActivity<*, *>.type(key: String) {
        val edit = findViewById<View>(R.id.searchView).findViewById<EditText>(R.id.searchEdit)
        edit.setText(key)
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    /**
     * Settling after the page switch gives the ViewPager time to create that page's fragment. The
     * fragment is then picked by its "type" argument, not by list position, because the manager
     * may also hold fragments for neighbouring pages. This relies on each page's "type" equalling
     * its index 0, 1 or 2.
     */
    private fun LeaderboardActivity.page(index: Int): View {
        findViewById<ViewPager>(R.id.container).currentItem = index
        settle()
        return supportFragmentManager.fragments.filterIsInstance<SeniorityFragment>()
            .first { it.requireArguments().getInt("type") == index }.requireView()
    }

    @Test
    fun leaderboardsRankPeopleByOrdersAndIncome() {
        // The buyer places an order for the seller's 1000 service and also sends the seller a
        // reward of 888. The buyer should then appear on page 0, and the seller on pages 1 and 2.
        val seller = person("排行榜卖家")
        val buyer = person("排行榜买家")
        server.deposit(buyer.phone, 50000)
        val task = publish(seller, "排行榜服务", "price" to 1000)
        api("a/order/put", buyer.token, "task_id" to task, "number" to 1, "type" to 3, "address" to "地址",
            "user_name" to "买家", "user_phone" to buyer.phone)
        api("a/money/reward", buyer.token, "user_id" to seller.id, "price" to 888)
        loginAs("看排行的人")
        val board = Robolectric.buildActivity(LeaderboardActivity::class.java).setup().get()

        assertTrue(settle { "排行榜买家" in board.page(0).texts() })
        assertTrue(settle { "排行榜卖家" in board.page(1).texts() })
        assertTrue(settle { "排行榜卖家" in board.page(2).texts() })
        // The first tap opens the row.
        board.page(2).findViewById<RecyclerView>(R.id.seniorityList).row("排行榜卖家").performClick()
        // next() skips permission requests, so profile is the first real screen the tap started.
        val profile = board.next()
        assertEquals(UserCenterActivity::class.java.name, profile.component?.className)
        // A default of -1 makes a missing extra fail the check instead of matching an id.
        assertEquals(seller.id, profile.getIntExtra("user_id_param", -1))
    }

    @Test
    fun addAFriendFromTheRanking_andAskingTwiceShowsTheRefusal() {
        val other = person("想认识的人")
        val me = loginAs("加好友的人")
        val board = Robolectric.buildActivity(LeaderboardActivity::class.java).setup().get()
        assertTrue(settle { "想认识的人" in board.page(0).texts() })
        val row = board.page(0).findViewById<RecyclerView>(R.id.seniorityList).row("想认识的人")

        row.findViewById<View>(R.id.addFriend).performClick()
        assertTrue(settle { toast() == "添加成功！等待对方同意" })
        // texts() skips views that are not visible, so flattening over both ids yields only the
        // label actually shown. The single-element list therefore checks that exactly one of the
        // two views is visible.
        assertEquals(listOf("已添加"), listOf(R.id.addFriend, R.id.added).flatMap { row.findViewById<View>(it).texts() })
        // The backend is asked directly, so the check covers the stored request and not only the
        // UI. single() also fails if the first tap sent more than one request.
        val asks = api("a/friend/askForList", other.token).getAsJsonObject("data").getAsJsonArray("data")
        assertEquals(me.id, asks.single().asJsonObject.get("user_id").asInt)

        row.findViewById<View>(R.id.addFriend).performClick()
        assertTrue(settle { toast() == "已发送过好友申请，请等待对方同意" })
        // After the backend refuses the repeat request, the row shows the add label again instead
        // of keeping the added state.
        assertEquals(listOf("加好友"), listOf(R.id.addFriend, R.id.added).flatMap { row.findViewById<View>(it).texts() })
    }

    @Test
    fun searchPeopleFromThePlaza_keepsTheKeyInHistory() {
        person("搜索目标甲")
        loginAs("搜人的人")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Tapping the search entry on the main screen only records the started Intent; Robolectric
        // does not open the screen, so it is built from that Intent on the next line.
        main.findViewById<View>(R.id.searchTv).performClick()
        val intent = main.next()
        val screen = search(intent)
        screen.type("搜索目标甲")
        assertTrue(settle { "搜索目标甲" in screen.texts(R.id.resultList) })

        screen.findViewById<RecyclerView>(R.id.resultList).row("搜索目标甲").performClick()
        assertEquals(UserCenterActivity::class.java.name, screen.next().component?.className)
        // A second search screen is built from the same Intent. Seeing the key in its history list
        // shows that history outlives the first screen instance.
        assertTrue("搜索目标甲" in search(intent).texts(R.id.historyKey))
    }

    @Test
    fun searchTasksListsTheMatchingOnes_andOpensOne() {
        val task = publish(person("任务卖家"), "可搜到的任务")
        publish(person("别的卖家"), "别的服务")
        loginAs("搜任务的人")
        val list = Robolectric.buildActivity(TaskLisActivity::class.java).setup().get()
        list.findViewById<View>(R.id.searchLayout).findViewById<View>(R.id.searchHint).performClick()
        val screen = search(list.next())
        // "搜到" matches only part of the first title, so the search matches substrings; the other
        // seller's "别的服务" does not contain it.
        screen.type("搜到")
        assertTrue(settle { "可搜到的任务" in screen.texts(R.id.resultList) })
        // No settle is needed here, because the results already arrived in the check above.
        assertTrue("别的服务" !in screen.texts(R.id.resultList))

        screen.findViewById<RecyclerView>(R.id.resultList).row("可搜到的任务").performClick()
        val open = screen.next()
        assertEquals(TaskDetailsActivity::class.java.name, open.component?.className)
        assertEquals(task, open.getIntExtra("task_id", -1))
    }

    @Test
    fun searchOpenTeams_opensTheTeam() {
        val host = person("搜索团长")
        // The team's returned data carries its tid, which is compared below with the session id
        // that the team screen receives.
        val team = api("a/team/add", host.token, "name" to "能搜到的团", "team_member_num" to 5).getAsJsonObject("data")
        loginAs("搜团的人")
        val list = Robolectric.buildActivity(UberListActivity::class.java, Intent().putExtra("userType", 3)).setup().get()
        list.findViewById<View>(R.id.searchLayout).findViewById<View>(R.id.searchHint).performClick()
        val screen = search(list.next())
        screen.type("能搜到")
        assertTrue(settle { "能搜到的团" in screen.texts(R.id.resultList) })

        screen.findViewById<RecyclerView>(R.id.resultList).row("能搜到的团").performClick()
        // Reads the application's record of started activities. Unlike next(), this does not skip
        // permission requests.
        val open = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(TeamInfoActivity::class.java.name, open.component?.className)
        assertEquals(team.get("tid").asString, open.getStringExtra("sessionId"))
        assertEquals(1, open.getIntExtra("infoType", -1))
    }

    @Test
    fun searchFromTheLeaderboardFindsPeople() {
        person("榜上的能人")
        loginAs("榜单搜索的人")
        val board = Robolectric.buildActivity(LeaderboardActivity::class.java).setup().get()
        board.findViewById<View>(R.id.searchLayout).performClick()
        val intent = board.next()
        // The leaderboard tells the search screen which row holder to use by passing the
        // SeniorityHolder class itself as a serializable extra.
        assertEquals(SeniorityHolder::class.java, intent.getSerializableExtra("search_holder"))

        val screen = search(intent)
        screen.type("榜上的能人")
        assertTrue(settle { "榜上的能人" in screen.texts(R.id.resultList) })
    }
}
