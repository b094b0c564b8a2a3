/*
 * Shows a user's profile page for the id in the user_id_param extra, with an optional
 * team_id_param. onCreate builds the views and adapters, then getData sends presenter requests;
 * the public methods below take the results and fill the header, statistics, shop row and group
 * lists. Four group lists are cached separately and share one horizontal adapter, switched by the
 * tabs in initGroupInfo through adapterType. Paid friend requests run through a dialog, WeChat pay
 * responses from WXPayObservable, onResp, PayListenerUtils and then onPaySuccess and the other pay
 * callbacks. The three registrations made in onCreate are undone in onDestroy.
 */
package com.milavex.module.dynamic.userCenter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewAnimationUtils
import android.widget.FrameLayout.LayoutParams

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.lxj.androidktx.core.dp2px
import com.lxj.androidktx.core.gone
import com.lxj.androidktx.core.visible
import com.netease.nim.uikit.api.NimUIKit
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.uber.baselibrary.expansion.extraDelegate
import com.uber.baselibrary.expansion.loadUrl
import com.uber.baselibrary.expansion.setVisible
import com.uber.baselibrary.mvp.BaseMVPActivity
import com.uber.baselibrary.util.MoneyUtils
import com.uber.baselibrary.util.Rom
import com.uber.baselibrary.util.StatusBarUtil
import com.uber.baselibrary.widget.RecyclerAdapter
import com.milavex.ProxyFactory
import com.milavex.R
import com.milavex.UberApp
import com.milavex.bean.dynamic.Statistics
import com.milavex.bean.myself.User
import com.milavex.http.UserUtils
import com.milavex.module.dynamic.startUserGroupsActivity
import com.milavex.module.friend.ContactListActivityV2
import com.milavex.module.friend.UserAuthObservable
import com.milavex.module.friend.entity.GroupListItem
import com.milavex.module.message.im.OrgInfoActivity
import com.milavex.module.message.im.startTeamInfoActivity
import com.milavex.module.myself.RecommendCenterActivity
import com.milavex.module.myself.ShopUtil
import com.milavex.module.myself.UserEditActivity
import com.milavex.module.myself.WXPayObservable
import com.milavex.module.myself.entity.ShopItem
import com.milavex.presenter.dynamic.UserPresenter
import com.milavex.utils.PayListenerUtils
import com.milavex.utils.PayResultListener

import java.util.Observable
import java.util.Observer

import kotlinx.android.synthetic.main.activity_user_center.*

import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.textColorResource

class UserCenterActivity : BaseMVPActivity<UserPresenter>(), View.OnClickListener,
        IWXAPIEventHandler, Observer, PayResultListener {

    companion object {
        /**
         * FLAG_ACTIVITY_NEW_TASK lets callers start this from a non-activity Context.
         * team_id_param is written only for a non-null teamId, so teamId reads -1 otherwise.
         */
        fun startActivity(context: Context, userId: Int, teamId: Int? = null) {
            val intent = Intent(context, UserCenterActivity::class.java)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("user_id_param", userId)
            if (teamId != null) {
                intent.putExtra("team_id_param", teamId)
            }
            context.startActivity(intent)
        }
    }

    /**
     * -1 means no id was passed. getData loads nothing unless userId is greater than 0.
     */
    // Named apart from the platform Context.getUserId() (hidden API) that the getter would clash with.
    @get:JvmName("getUserIdParam")
    var userId by extraDelegate("user_id_param", -1)
    /**
     * Set by getDetailSuccess and null until then, so the click handlers that read it must cope
     * with a profile that has not loaded yet.
     */
    internal var user: User? = null
    /**
     * -1 means no team. It picks the addFriend overload in onClick and decides whether
     * onPaySuccess sends a request at all.
     */
    var teamId by extraDelegate("team_id_param", -1)
    /**
     * Becomes 1 only when getDetailSuccess sees is_friend 4, and 0 in every other branch. It is
     * passed as the ISME extra when a recommended group is opened.
     */
    private var isMe: Int? = 0
    /**
     * These four lists keep the latest result for each group tab. loadData gives one of them to
     * recommendAdapter, so only one list is shown at a time.
     */
    private var mRecommendGroupList = mutableListOf<GroupListItem>()
    private var mOpenGroupList = mutableListOf<GroupListItem>()
    private var mOrgTeamList = mutableListOf<GroupListItem>()
    private var mRenMaiList = mutableListOf<GroupListItem>()
    /**
     * Used both for the tab labels and for the pager titles, so its order must match the pages
     * list in initPagers.
     */
    private val tabTitles by lazy {
        resources.getStringArray(R.array.user_dynamic_type).toList()
    }
    /**
     * Each page is created lazily on first use in initPagers, so userId is read from the intent at
     * that moment.
     */
    private val serviceFragment by lazy {
        UserServiceFragment.newInstance(userId, "")
    }
    private val dynamicFragment by lazy {
        UserDynamicFragment.newInstance(userId, "")
    }
    private val qaFragment by lazy {
        UserQAFragment.newInstance(userId, "")

    }
    /**
     * The same fragment class backs two pages, told apart only by the second argument, 1 here and
     * 2 for certificate.
     */
    private val imageFragment by lazy {
        UserAttachmentFragment.newInstance(userId, 1)
    }
    private val certificate by lazy {
        UserAttachmentFragment.newInstance(userId, 2)
    }
    private val vlogFragment by lazy {
        VlogFragment.newInstance(userId, "")
    }
    /**
     * Stored by setAmount; it is not read anywhere in the code shown here.
     */
    private var amount: Int = 0
    private var payPrice: Int = 0
    private lateinit var recommendAdapter: RecyclerAdapter<GroupListItem>
    private lateinit var shopAdapter: RecyclerAdapter<ShopItem>
    /**
     * Set true only when is_friend is 1. It is passed to the settings screen for other users'
     * profiles.
     */
    private var isFriend = false
    /**
     * Selects the group tab: 0 recommended, 1 open, 2 org, 3 contacts. It decides where an item
     * click goes and whether otherGroup can show.
     */
    private var adapterType: Int = 0
    /**
     * The IM account id used by sendMessage. It stays null until getDetailSuccess runs.
     */
    private var uAccid: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any synthetic view access in the init calls below.
        setContentView(R.layout.activity_user_center)
        StatusBarUtil.setTranslucentForCoordinatorLayout(this, 0)
        // Both observables hold this activity until onDestroy removes it, and update() handles
        // their events.
        ProxyFactory.getWXPayObservable().addObserver(this)
        ProxyFactory.getUserAuthObservable().addObserver(this)
        // Needs layoutRoot and communicationLayout from the content view, so it has to follow
        // setContentView.
        deviceHasNavigationBar()
        initToolbar(title = "")
        initView()
        initList()
        initGroupInfo()
        initPagers()
        initListener()
        // Runs after initList so the lateinit adapters exist before any result reaches
        // getRecommendedGroup or getUserShops.
        getData()
        // Hands the launch intent to the WeChat API, with this activity as the IWXAPIEventHandler
        // for onReq and onResp.
        UberApp.wxapi.handleIntent(intent, this)
        PayListenerUtils.getInstance().addListener(this)
    }

    private fun initGroupInfo() {
        // Each tab highlights itself with titleTextColorPrimary, resets the other three, then
        // shows its cached list. A tab tapped before its data arrives shows an empty list.
        recommendTeam.setOnClickListener {
            adapterType = 0
            recommendTeam.setTextColor(resources.getColor(R.color.titleTextColorPrimary))
            openTeam.setTextColor(resources.getColor(R.color.textColorPrimary))
            orgTeam.setTextColor(resources.getColor(R.color.textColorPrimary))
            renMai.setTextColor(resources.getColor(R.color.textColorPrimary))
            loadData(mRecommendGroupList)
        }
        openTeam.setOnClickListener {
            adapterType = 1
            recommendTeam.setTextColor(resources.getColor(R.color.textColorPrimary))
            openTeam.setTextColor(resources.getColor(R.color.titleTextColorPrimary))
            orgTeam.setTextColor(resources.getColor(R.color.textColorPrimary))
            renMai.setTextColor(resources.getColor(R.color.textColorPrimary))
            loadData(mOpenGroupList)
        }
        orgTeam.setOnClickListener {
            adapterType = 2

            recommendTeam.setTextColor(resources.getColor(R.color.textColorPrimary))
            openTeam.setTextColor(resources.getColor(R.color.textColorPrimary))
            orgTeam.setTextColor(resources.getColor(R.color.titleTextColorPrimary))
            renMai.setTextColor(resources.getColor(R.color.textColorPrimary))
            loadData(mOrgTeamList)
        }
        renMai.setOnClickListener {
            adapterType = 3

            recommendTeam.setTextColor(resources.getColor(R.color.textColorPrimary))
            openTeam.setTextColor(resources.getColor(R.color.textColorPrimary))
            orgTeam.setTextColor(resources.getColor(R.color.textColorPrimary))
            renMai.setTextColor(resources.getColor(R.color.titleTextColorPrimary))

            loadData(mRenMaiList)
        }
    }

    /**
     * 初始化状态
     */
    private fun initView() {
        val user = UserUtils.getUser()
        // On your own profile the phone, meet, spread and bottom communication controls are
        // hidden, judged by comparing the logged-in user's id with userId.
        if (user != null && user.id == userId) {
            reward.gone()
            meet.gone()
            spread.gone()
            communicationLayout.gone()
        }
    }

    /**
     * 加载数据
     */
    private fun getData() {
        // With the default -1 nothing is requested. Only the detail request receives teamId.
        if (userId > 0) {
            presenter.getUserDetail(userId, teamId)
            presenter.getRecommendedGroup(userId)
            presenter.getOpenGroup(userId)
            presenter.getOrgTeam(userId)
            presenter.getRenMai(userId)
            presenter.getUserShops(userId)
            presenter.getUserAmount()
            presenter.getUserDataStatistics(userId)
        }
    }

    /**
     * 初始化列表
     */
    private fun initList() {
        val context = this
        recommendAdapter = RecyclerAdapter(context, RecommendGroupFactory(this))
        // The target depends on the active tab. Tab 0 opens the contact list with team_type 3, tab
        // 1 the team info, and tab 2 the org page by org_id. Tab 3 opens another profile, using id
        // 0 when the item id is null, and that profile then loads nothing.
        recommendAdapter.setOnItemClick { _, position ->
            val item = recommendAdapter.dataList[position]
            when {
                adapterType == 0 -> {
                    val intent = Intent(this, ContactListActivityV2::class.java)
                    intent.putExtra("team_type", 3)
                    intent.putExtra("team_id", item.id)
                    intent.putExtra("ISME", isMe)
                    intent.putExtra("KEY_CONTACT_TITLE", item.name)
                    startActivity(intent)
                }
                adapterType == 1 -> startTeamInfoActivity(null, item.tid, item.id)
                adapterType == 2 -> {
                    val intent = Intent(this, OrgInfoActivity::class.java)
                    intent.putExtra("org_id", item.org_id)
                    startActivity(intent)
                }
                adapterType == 3 -> {
                    UserCenterActivity.startActivity(this, item.id ?: 0)
                }
            }
        }
        recommendList.adapter = recommendAdapter
        recommendList.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        shopAdapter = RecyclerAdapter(context, ShopHolderFactory)
        shopAdapter.setOnItemClick { v, position ->
            val item = shopAdapter.dataList[position]
            // A shop with no type is treated as type 1.
            ShopUtil.goToShop(this, item.type ?: 1, item.shop_id, item.url, item.logo)
        }
        shopList.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        shopList.adapter = shopAdapter

    }

    /**
     * 初始化适配器
     */
    private fun initPagers() {
        // The pages must stay in the same order as tabTitles, since the pager adapter pairs them
        // by index.
        val pages = listOf(serviceFragment, dynamicFragment,
                qaFragment, imageFragment,
                certificate, vlogFragment)
        tabTitles.forEach {
            dynamicTabs.addTab(dynamicTabs.newTab().apply { text = it })
        }
        dynamicPager.adapter = UserDynamicPagerAdapter(supportFragmentManager, pages, tabTitles)
        dynamicTabs.setupWithViewPager(dynamicPager)
        // Keeps up to three pages on each side of the current one alive, so switching tabs does
        // not rebuild those fragments.
        dynamicPager.offscreenPageLimit = 3
        dynamicPager.setCurrentItem(0, false)
    }

    /**
     * 初始化监听
     */
    private fun initListener() {
        reward.setOnClickListener(this)
        meet.setOnClickListener(this)
        spread.setOnClickListener(this)
        sendMessage.setOnClickListener(this)
        friend.setOnClickListener(this)
        makeAttention.setOnClickListener(this)
        otherGroup.setOnClickListener(this)
        moreGroup.setOnClickListener(this)
    }

    @SuppressLint("SetTextI18n")
    fun getDetailSuccess(user: User) {

        // The user is cached before loadAuthTag runs below, because loadAuthTag reads the name
        // from the cached user.
        this.user = user
        uAccid = user.accid
        underProtection.gone()
        // The nickname tag shows only when real_name is non-null and differs from name. When both
        // are null they count as equal, so the tag is hidden.
        if (user.real_name == user.name) {
            nickname_tag.gone()
        } else {
            if (user.real_name != null) {
                nickname_tag.text = user.real_name
                nickname_tag.visible()
            }
        }
        // A null or empty address or company is shown as an empty string, which clears any earlier
        // text.
        if (user.office_address != null && user.office_address!!.isNotEmpty()) {
            userAdders.text = user.office_address
        } else {
            userAdders.text = ""
        }
        if (user.company != null && user.company!!.isNotEmpty()) {
            userCompany.text = user.company
        } else {
            userCompany.text = ""
        }
        userAvatar.loadUrl(user.pic, 0, R.mipmap.icon_default_avatar)
        loadAuthTag(user.iden_pass)
        fansNum.text = user.fans_number.toString() + " 粉丝"
        // When the viewer follows this user, the button shows the followed text with no icon.
        // Otherwise it shows the follow text with a 10dp add icon. setBounds is required because
        // setCompoundDrawables does not size the drawable itself.
        if (user.is_fans == 1) {
            makeAttention.text = "已关注"
            makeAttention.setCompoundDrawables(null, null, null, null)

        } else {
            makeAttention.text = "关注"
            val drawable = resources.getDrawable(R.mipmap.icon_add_attention)
            drawable.setBounds(0, 0, dip(10), dip(10))
            makeAttention.setCompoundDrawables(null, null, drawable, null)
        }
        userJob.text = user.profession_name
        genderMark.imageResource = if (user.sex == 1) R.mipmap.icon_men else R.mipmap.icon_women
        userRemarks.text = user.info
        userRemarks.setVisible(!user.info.isNullOrEmpty())
        // is_friend 1 hides the button and marks isFriend, 4 marks the viewer as this user, and 3
        // shows the pending text with clicks disabled. Any other value shows the add-friend
        // button.
        when (user.is_friend) {
            1 -> {
                friend.gone()
                isFriend = true
                isMe = 0
            }
            4 -> {
                isMe = 1
                friend.gone()
            }
            3 -> {
                isMe = 0
                friend.text = "等待对方同意"
                friend.isClickable = false
                friend.textColorResource = R.color.colorAccent
            }
            else -> {
                isMe = 0
                friend.text = getString(R.string.make_friend)
                friend.visible()
            }
        }
        uAccid = user.accid
    }

    /**
     * 显示用户统计数据
     */
    fun showUserDataStatistics(data: Statistics) {
        // Each label is joined directly to its number, so a person_value of 12 shows as the label
        // followed by 12 with no space.
        personValue.text = "人品值" + data.person_value.toString()
        beGroupValue.text = "被组团数" + data.bt_group_value.toString()
        meetCount.text = "被约见" + data.meet_value.toString()
        orderNumber.text = "接单数" + data.order_value.toString()
        groupNumber.text = "组团数" + data.group_value.toString()

    }


    /**
     * 获取领赞金额
     */
    fun setAmount(amount: Int) {
        this.amount = amount
    }

    fun checkIsFriend(map: Map<String, Int>) {
        // A missing key gives null and falls to the else branch, which shows the button. Here 2 is
        // the pending state, while getDetailSuccess uses 3 for the same display.
        when (map["is_friend"]) {
            1 -> {
                friend.gone()
            }
            2 -> {
                // 处于待验证状态
                friend.text = "等待对方同意"
                friend.isClickable = false
                friend.textColorResource = R.color.colorAccent
            }
            else -> friend.visible()
        }
    }

    /**
     * 刷新粉丝状态
     */
    fun refreshFanStatus(i: String) {
        // The caller supplies the new button text and the icon is removed. The fan count is then
        // fetched again and written when the presenter calls the lambda.
        makeAttention.text = i
        makeAttention.setCompoundDrawables(null, null, null, null)
        presenter.getUserFuns(userId) {
            fansNum.text = "$it 粉丝"
        }
    }

    /**
     * 获得推荐圈子列表
     */
    fun getRecommendedGroup(group: List<GroupListItem>?) {
        // A null result shows the empty placeholder, hides the more-groups link and keeps the
        // previously cached list.
        if (group == null) {
            small_empty_layout.visible()
            otherGroup.gone()
            return
        } else {
            mRecommendGroupList.clear()
            mRecommendGroupList.addAll(group)
            // Only this callback switches the adapter and displays data. The other three callbacks
            // just cache their lists until their tab is tapped.
            adapterType = 0

            loadData(mRecommendGroupList)
        }
    }

    /**
     * 获取开放圈子列表
     */
    fun getOpenGroup(group: List<GroupListItem>?) {
        if (group == null) {
            small_empty_layout.visible()
            otherGroup.gone()
            return
        } else {
            mOpenGroupList.clear()
            mOpenGroupList.addAll(group)
        }
    }

    /**
     * 组织圈子
     */
    fun getOrgTeam(group: List<GroupListItem>?) {
        if (group == null) {
            small_empty_layout.visible()
            otherGroup.gone()
            return
        } else {
            mOrgTeamList.clear()
            mOrgTeamList.addAll(group)
        }
    }

    /**
     * 获取我的人脉
     */
    fun getRenMai(group: List<GroupListItem>?) {
        if (group == null) {
            small_empty_layout.visible()
            otherGroup.gone()
            return
        } else {
            mRenMaiList.clear()
            mRenMaiList.addAll(group)
        }
    }

    /**
     * 加载显示的数据
     */
    private fun loadData(group: MutableList<GroupListItem>) {
        // Example: on tab 2 with an empty list, otherGroup is hidden because only tab 0 can show
        // it, and the empty layout is shown because the adapter list is empty.
        recommendAdapter.refreshData(group)

        if (adapterType == 0) {
            otherGroup.setVisible(group.size > 0)
        } else {
            otherGroup.setVisible(false)
        }
        small_empty_layout.setVisible(recommendAdapter.dataList.isEmpty())

    }


    /**
     * 获取用户店铺
     */
    fun getUserShops(shops: List<ShopItem>) {
        // An empty result hides the whole shop section, and the adapter is still refreshed with
        // the empty list.
        if (shops.isEmpty()) {
            shopLayout.gone()
        }
        shopAdapter.refreshData(shops)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.setting -> {
                // On your own profile the menu opens profile editing. On anyone else's it opens
                // the per-user settings screen with the current friend flag.
                if (userId == UserUtils.getUser()?.id) {
                    startActivity(Intent(this, UserEditActivity::class.java))
                } else {
                    startSettingActivity(isFriend, userId)
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            /*电话*/ R.id.reward ->
                if (user?.phone?.toString().isNullOrEmpty()) {
                    showError(null, "该用户没有公开联系方式")
                } else {
                    val intent = Intent(Intent.ACTION_DIAL)
                    intent.data = Uri.parse("tel:${user?.phone}")
                    startActivity(intent)
                }
            /*邀约*/ R.id.meet ->
                if (user != null) {
                    val intent = Intent(this, MeetActivity::class.java)
                        intent.putExtra("meet_user", user)
                        startActivity(intent)
                }
            /*推广*/ R.id.spread -> {

                startActivity(Intent(this, RecommendCenterActivity::class.java))
            }
            /*私聊*/
            R.id.sendMessage -> {

                // uAccid stays null until getDetailSuccess runs, so a tap before loading shows an
                // error instead of opening a chat.
                if (uAccid == null) {
                    showError(null, "用户信息有误")
                } else {
                    NimUIKit.startP2PSession(this, uAccid!!)
                }

            }
            /*关注*/
            R.id.makeAttention -> {
                presenter.doFollow(userId)
            }
            /*跳转到圈子*/
            R.id.otherGroup -> startUserGroupsActivity(userId)
            /*未加好友*/
            R.id.friend -> {
                // A team-protected user needs payment before adding. The dialog shows team_pay
                // converted by MoneyUtils.FenToYuan, or 0 when team_pay is absent.
                if (user?.is_team_pay == 1) {
                    Log.i("TAG", user?.is_team_pay.toString())
                    MaterialDialog(this).apply {
                        title(text ="提示")
                        message(text = "该用户已被设置团友保护，需要支付${user?.team_pay?.let { MoneyUtils.FenToYuan(it) } ?: 0}元才能添加好友，是否继续？")
                        // PayTypeSelectionAction receives both the dialog and this activity. The
                        // payment outcome comes back through the PayResultListener methods below.
                        positiveButton(text = "确定", click = PayTypeSelectionAction(this, this@UserCenterActivity))
                        negativeButton(text = "取消", click = DismissDialogAction(this))
                    }.show()

                } else {
                    // -1 means no team was passed, so the request is sent without a team id.
                    if (teamId != -1) {
                        presenter.addFriend(userId, teamId)
                    } else {
                        presenter.addFriend(userId)
                    }
                }
            }
            R.id.moreGroup -> {
                val mAnimationView = moreOther
                // When the expanded view is shown, oneGroup is revealed again from its center.
                // Example: a width of 600 reveals from x 300 and grows from radius 0 to 300 over
                // 5000 ms, while moreOther is hidden. Otherwise the two views swap at once with no
                // animation.
                if (mAnimationView.visibility == View.VISIBLE) {
                    moreText.text = "更多"

                    val xAxis = oneGroup.width
                    val yAxis = oneGroup.height
                    val startRadius = 0f
                    val endRadius = xAxis / 2f

                    val anim = ViewAnimationUtils.createCircularReveal(oneGroup, xAxis / 2, yAxis / 2, startRadius, endRadius)
                    anim.duration = 5000
                    oneGroup.visibility = View.VISIBLE
                    anim.start()
                    moreOther.visibility = View.GONE
                } else {
                    moreText.text = "返回"
                    oneGroup.visibility = View.GONE
                    moreOther.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * The name of the Settings.Global key that reports gesture navigation depends on the ROM. It
     * is chosen once when the activity object is constructed.
     */
    private var NAVIGATION_GESTURE = when {
        Rom.isEmui() -> "navigationbar_is_min"
        Rom.isMiui() -> "force_fsg_nav_bar"
        else -> "navigation_gesture_on"
    }

    @SuppressLint("PrivateApi")
    private fun deviceHasNavigationBar() {
        // Asks the window manager service through reflection whether a navigation bar exists. Any
        // exception leaves the flag false, so the layout is left unchanged.
        var hasNavigationBar: Boolean = false
        try {
            val windowManagerGlobalClass = Class.forName("android.view.WindowManagerGlobal")
            val windowManagerServiceMethod = windowManagerGlobalClass.getDeclaredMethod("getWindowManagerService")
            windowManagerServiceMethod.isAccessible = true
            val windowManagerServiceObject = windowManagerServiceMethod.invoke(null)
            val hasNavigationBarMethod = windowManagerServiceObject.javaClass.getDeclaredMethod("hasNavigationBar")
            hasNavigationBarMethod.isAccessible = true
            hasNavigationBar = hasNavigationBarMethod.invoke(windowManagerServiceObject) as Boolean
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (hasNavigationBar) {
            if (!navigationGestureEnabled()) {
                // With a visible bar and gestures off, the root gets a 50dp bottom margin. The
                // 100dp communication bar is pinned to the bottom with the same margin.
                val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                layoutParams.bottomMargin = dp2px(this, 50)
                layoutRoot.layoutParams = layoutParams
                val messageLayoutParams = LayoutParams(LayoutParams.MATCH_PARENT, dip(100))
                messageLayoutParams.gravity = Gravity.BOTTOM
                messageLayoutParams.bottomMargin = dp2px(this, 50)
                communicationLayout.layoutParams = messageLayoutParams
            }
        }
    }

    private fun navigationGestureEnabled(): Boolean {
        // A missing key reads as 0, so it counts as gestures off.
        val `val` = Settings.Global.getInt(contentResolver, NAVIGATION_GESTURE, 0)
        return `val` != 0
    }

    /**
     * Starts at 2. Only when it is 1 are WeChat pay responses passed on to onResp. It is internal,
     * so other classes in the module can set it.
     */
    internal var payType = 2
    /**
     * WeChat pay responses are forwarded to onResp only when the chosen payType is 1 and the
     * argument is a BaseResp. Auth changes redraw the certification tag from the cached user, so that tag falls
     * back to "unauthenticated" until getDetailSuccess has run.
     */
    override fun update(o: Observable?, arg: Any?) {
        if (o is WXPayObservable && payType == 1 && arg is BaseResp) {
            onResp(arg)
        }
        if (o is UserAuthObservable) {
            loadAuthTag(user?.iden_pass)
        }
    }

    /**
     * 认证的标签
     */
    private fun loadAuthTag(auth: Int?) {
        // The name is refreshed here as well, so an auth-change event also redraws the name from
        // the cached user.
        userName.text = user?.name
        // Only 1 counts as certified. Null and every other value show the uncertified text with
        // the tag disabled.
        when (auth) {
            1 -> {
                authenticateTag.text = getString(R.string.certified_string)
                authenticateTag.isEnabled = true
                certificationMark.imageResource = R.mipmap.icon_certification_mark_1
            }
            else -> {
                authenticateTag.text = "未认证"
                authenticateTag.isEnabled = false
                certificationMark.imageResource = R.mipmap.icon_certification_mark
            }
        }
    }

    override fun onResp(resp: BaseResp) {
        when (resp.type) {
            ConstantsAPI.COMMAND_PAY_BY_WX -> {
                // In the WeChat SDK, 0 means success and -2 means the user cancelled; any other
                // code is treated as an error. This activity is registered with PayListenerUtils
                // in onCreate.
                if (resp.errCode == 0) {
                    PayListenerUtils.getInstance().addSuccess()
                } else if (resp.errCode == -2) {
                    PayListenerUtils.getInstance().addCancel()
                } else {
                    PayListenerUtils.getInstance().addError()
                }
            }
        }
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onPaySuccess() {
        // After payment, a friend request is sent only when a team id was passed. Without one,
        // this callback sends nothing.
        if (teamId != -1) {
            presenter.addFriend(userId, teamId)
        }
    }

    override fun onPayError() {
        showError(null, "支付失败")
    }

    override fun onPayCancel() {
        showError(null, "支付取消")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes all three registrations made in onCreate, so the shared observables stop holding
        // this activity.
        ProxyFactory.getWXPayObservable().deleteObserver(this)
        ProxyFactory.getUserAuthObservable().deleteObserver(this)

        PayListenerUtils.getInstance().removeListener(this)
    }

    /**
     * This menu supplies the R.id.setting item handled in onOptionsItemSelected.
     */
    override fun getMenuId(): Int {
        return R.menu.dynamic_user_center_menu
    }

    fun refreshViewpagerHeight() {
    }
}
