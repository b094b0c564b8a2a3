/*
 * Robolectric tests cover the plaza home and the lists reached from it: people, open teams,
 * organisations, common friends and the category tag cloud. Data is seeded with person, publish
 * and direct api calls, then a viewer logs in with loginAs and the screens are built. Conditions
 * passed to settle are asserted, and texts gathers the texts under a view so names can be looked
 * for. Navigation is followed by passing the intent from next into the next Robolectric activity,
 * or by checking the started intent's class and extras.
 */
package com.milavex.plaza

import android.content.Intent
import android.view.View
import android.widget.ViewFlipper
import androidx.recyclerview.widget.RecyclerView
import com.milavex.MainActivity
import com.milavex.R
import com.milavex.module.PeopleRelationshipActivity
import com.milavex.module.dynamic.userCenter.UserCenterActivity
import com.milavex.module.message.im.OrgInfoActivity
import com.milavex.module.message.im.TeamInfoActivity
import com.milavex.module.myself.IdentificationActivity
import com.milavex.module.myself.PublishServiceActivity
import com.milavex.module.plaza.DeployActivity
import com.milavex.module.plaza.DeployListActivity
import com.milavex.module.plaza.TaskLisActivity
import com.milavex.module.plaza.UberListActivity
import com.milavex.widget.SkyTextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.google.gson.Gson
import com.milavex.bean.myself.User
import com.milavex.http.UserUtils
import android.os.SystemClock
import android.view.MotionEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** Plaza home and its people, team and organisation lists. */
class PlazaPeopleTest : PlazaTest() {

    /**
     * Builds UberListActivity with integer extras only; in these tests userType 2 gives people, 3
     * open teams, 4 organisations, and 5 with mOrgId the teams of one organisation.
     */
    private fun uberList(vararg extras: Pair<String, Int>) = Robolectric.buildActivity(UberListActivity::class.java,
        Intent().apply { extras.forEach { putExtra(it.first, it.second) } }).setup().get()

    @Test
    fun homeShowsCountersShortcutsHeadlinesAndPeople_andRefreshes() {
        val seller = person("首页能人")
        publish(seller, "首页任务")
        val me = loginAs("首页访客")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The home loads asynchronously, so the test waits until the promoted people show the
        // seller.
        assertTrue(settle { "首页能人" in main.texts(R.id.promoteUsers) })

        val home = api("a/square/getHome", me.token).getAsJsonObject("data")
        // Counter texts begin with a newline before the number, and the number must equal what
        // getHome returns to the same user.
        assertEquals("\n${home.get("able_person_count").asInt}", main.texts(R.id.registeredUser).single())
        assertEquals("\n${home.get("organization_count").asInt}", main.texts(R.id.organization).single())
        // The counter's parent holds the label 能人 followed by the counter text.
        assertEquals(listOf("能人", "\n${home.get("able_person_count").asInt}"),
            (main.findViewById<View>(R.id.registeredUser).parent as View).texts())
        assertEquals(listOf("设计服务", "技术开发", "教育辅导", "健康咨询", "全部"), main.texts(R.id.mainModuleList))
        // hidden = true is needed because the flipper shows one headline at a time.
        assertTrue("首页能人 发布了「首页任务」" in main.findViewById<View>(R.id.taskFlipper).texts(hidden = true))

        person("刷新新人")
        // The plaza tab's own pull-to-refresh layout (the other tabs have theirs under the same id).
        var plaza = main.findViewById<View>(R.id.promoteUsers)
        // The walk starts at a view only the plaza tab has and climbs parents until it reaches a
        // SmartRefreshLayout.
        while (plaza !is SmartRefreshLayout) plaza = plaza.parent as View
        // autoRefresh runs the same reload as a pull, so the person added after the first load
        // must now appear.
        plaza.autoRefresh()
        assertTrue(settle { "刷新新人" in main.texts(R.id.promoteUsers) })

        main.findViewById<ViewFlipper>(R.id.mFlipperView).performClick()
        assertEquals(TaskLisActivity::class.java.name, main.next().component?.className)
    }

    @Test
    fun peopleListFromTheCounterAndByTaskType_opensTheProfile() {
        val seller = person("设计能人")
        publish(seller, "海报设计", "task_type_id" to 12)
        person("闲人")
        loginAs("找人的人")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waiting for the five shortcuts ensures the module list is bound before its first child
        // is tapped.
        settle { main.texts(R.id.mainModuleList).size == 5 }

        main.findViewById<View>(R.id.registeredUser).performClick()
        val all = Robolectric.buildActivity(UberListActivity::class.java, main.next()).setup().get()
        assertTrue(settle { "闲人" in all.texts(R.id.milaVexList) })
        // Opened from the counter, the people list hides publishGoods.
        assertEquals(View.GONE, all.findViewById<View>(R.id.publishGoods).visibility)

        // The first shortcut is 设计服务; its list must include the seller whose task has task_type_id
        // 12 and leave out 闲人, who published nothing.
        main.findViewById<RecyclerView>(R.id.mainModuleList).getChildAt(0).performClick()
        val design = Robolectric.buildActivity(UberListActivity::class.java, main.next()).setup().get()
        assertTrue(settle { "设计能人" in design.texts(R.id.milaVexList) })
        assertFalse("闲人" in design.texts(R.id.milaVexList))
        design.findViewById<RecyclerView>(R.id.milaVexList).row("设计能人").performClick()
        val profile = design.next()
        assertEquals(UserCenterActivity::class.java.name, profile.component?.className)
        // -1 as the default makes a missing user_id_param fail instead of matching.
        assertEquals(seller.id, profile.getIntExtra("user_id_param", -1))
    }

    @Test
    fun openTeamsList_opensTheTeam() {
        val host = person("开团人")
        val team = api("a/team/add", host.token, "name" to "公开的测试团", "team_member_num" to 10).getAsJsonObject("data")
        loginAs("逛团的人")
        val list = uberList("userType" to 3, "mVisibility" to View.GONE)
        assertTrue(settle { "公开的测试团" in list.texts(R.id.milaVexList) })
        // The team row shows the leader and a member count of one, the host alone.
        assertTrue("团长：开团人(1人)" in list.texts(R.id.milaVexList))

        list.findViewById<RecyclerView>(R.id.milaVexList).row("公开的测试团").performClick()
        val open = list.next()
        assertEquals(TeamInfoActivity::class.java.name, open.component?.className)
        // The team opens with the tid from the add response as sessionId and its id as teamId.
        assertEquals(team.get("tid").asString, open.getStringExtra("sessionId"))
        assertEquals(team.get("id").asInt, open.getIntExtra("teamId", -1))
    }

    @Test
    fun organisationsList_opensTheOrganisation_andTeamsOfAnOrganisation() {
        val owner = person("组织发起人")
        val team = api("a/team/add", owner.token, "name" to "组织里的团", "team_member_num" to 10).getAsJsonObject("data")
        val org = api("a/team/orgcreate", owner.token, "name" to "测试公开组织", "info" to "组织简介",
            "is_open" to 1, "tids" to team.get("id").asInt).getAsJsonObject("data")
        loginAs("看组织的人")

        val orgs = uberList("userType" to 4, "mVisibility" to View.GONE)
        assertTrue(settle { "测试公开组织" in orgs.texts(R.id.milaVexList) })
        orgs.findViewById<RecyclerView>(R.id.milaVexList).row("测试公开组织").performClick()
        val open = orgs.next()
        assertEquals(OrgInfoActivity::class.java.name, open.component?.className)
        assertEquals(org.get("id").asInt, open.getIntExtra("org_id", -1))

        val teams = uberList("userType" to 5, "mOrgId" to org.get("id").asInt)
        assertTrue(settle { "组织里的团" in teams.texts(R.id.milaVexList) })
    }

    @Test
    fun commonFriendsFromThePeopleList() {
        val other = person("有共同好友的人")
        val common = person("我们共同的朋友")
        val me = loginAs("查人脉的人")
        // common befriends both people, giving exactly one common friend between me and other.
        befriend(common, other)
        befriend(common, me)
        val list = uberList("userType" to 2)
        assertTrue(settle { "1个共同好友" in list.texts(R.id.milaVexList) })

        // friendLayout inside the row opens the relationship screen rather than the profile.
        list.findViewById<RecyclerView>(R.id.milaVexList).row("有共同好友的人")
            .findViewById<View>(R.id.friendLayout).performClick()
        val relation = Robolectric.buildActivity(PeopleRelationshipActivity::class.java, list.next()).setup().get()
        assertTrue(settle { "我们共同的朋友" in relation.texts(R.id.relationshipList) })
        // The list begins with a 共同好友 header, then the one friend.
        assertEquals(listOf("共同好友", "我们共同的朋友"), relation.texts(R.id.relationshipList))
        assertEquals("他的人脉", relation.texts(R.id.toolbar_title).single())
    }

    @Test
    fun peopleByCategory_fromTheTagCloudToTheList() {
        person("附近的医生", profession = 1001, industry = 101)
        loginAs("找医生的人")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // publishDynamic on the home opens the tag cloud screen.
        main.findViewById<View>(R.id.publishDynamic).performClick()
        val cloudScreen = Robolectric.buildActivity(DeployListActivity::class.java, main.next()).setup().get()
        val cloud = cloudScreen.findViewById<SkyTextView>(R.id.skyTextView)
        // settle lets the cloud place its labels before their positions are read.
        settle()

        // A tap on the floating "医生" label (found where the view keeps its stars).
        val star = cloud.javaClass.getDeclaredField("mStarInfos").apply { isAccessible = true }.get(cloud) as List<*>
        // The labels are drawn rather than being child views, so their positions can only come
        // from the private StarInfo list.
        val doctor = star.map { it as SkyTextView.StarInfo }.first { it.text == "医生" }
        val t = SystemClock.uptimeMillis()
        // A single ACTION_DOWN placed 10 px right of and above the label's stored position is
        // enough to start DeployActivity.
        cloud.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN,
            doctor.xLocation + 10f, doctor.yLocation - 10f, 0))
        val list = Robolectric.buildActivity(DeployActivity::class.java, cloudScreen.next()).setup().get()
        assertEquals("医生", list.texts(R.id.title_tag).single())
        assertTrue(settle { "附近的医生" in list.texts(R.id.DeployList) })
    }

    @Test
    fun publishingAServiceAsksForVerificationFirst() {
        val me = loginAs("想发布服务的人")
        val list = uberList("userType" to 2)
        // An unverified user tapping publishGoods is sent to IdentificationActivity.
        list.findViewById<View>(R.id.publishGoods).performClick()
        assertEquals(IdentificationActivity::class.java.name, list.next().component?.className)

        val verified = api("a/identification/action", me.token, "iden_name" to "张三", "iden_id_number" to "11010519491231002X",
            "iden_bank_name" to "工商银行", "iden_bank_number" to "6222020200112233445", "iden_phone" to me.phone)
        // The verified user is saved locally, and the second tap on the same list, which is not
        // rebuilt, now opens the publish screen.
        UserUtils.saveUser(Gson().fromJson(verified.getAsJsonObject("data"), User::class.java))
        list.findViewById<View>(R.id.publishGoods).performClick()
        assertEquals(PublishServiceActivity::class.java.name, list.next().component?.className)
    }
}
