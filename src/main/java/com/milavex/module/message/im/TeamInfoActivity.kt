/*
 * Shows a team's profile screen in one of two modes: editable settings when infoType is 0, a
 * read-only introduction for any other value. onCreate sets up the mode's views and the member and
 * organization grids, and asks the presenter for the pin and open state and the linked
 * organizations. onResume reads the team from TeamDataCache and passes it to refreshTeamView,
 * which stores it in team, switches views by the viewer's role and then requests the member list.
 * Team and member observers are registered in onStart and removed in onStop. Screens opened for a
 * result come back through onActivityResult, which tells them apart by request code.
 */
package com.milavex.module.message.im

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.input
import com.afollestad.materialdialogs.list.listItems
import com.alibaba.fastjson.JSONObject
import com.bennyhuo.tieguanyin.annotations.Builder
import com.bennyhuo.tieguanyin.annotations.Optional
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lxj.androidktx.core.gone
import com.lxj.androidktx.core.toJson
import com.lxj.androidktx.core.visible
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.common.ToastHelper
import com.netease.nim.uikit.common.ui.widget.SwitchButton
import com.netease.nim.uikit.impl.cache.TeamDataCache
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.team.TeamService
import com.netease.nimlib.sdk.team.TeamServiceObserver
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum
import com.netease.nimlib.sdk.team.constant.TeamMemberType
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum
import com.netease.nimlib.sdk.team.model.Team
import com.netease.nimlib.sdk.team.model.TeamMember
import com.qingmei2.rximagepicker.core.RxImagePicker
import com.qingmei2.rximagepicker_extension.MimeType
import com.qingmei2.rximagepicker_extension_wechat.WechatConfigrationBuilder
import com.uber.baselibrary.common.ImagePicker
import com.uber.baselibrary.common.UberGlideEngine
import com.uber.baselibrary.expansion.loadUrl
import com.uber.baselibrary.mvp.BaseMVPActivity
import com.uber.baselibrary.util.FileUtils
import com.uber.baselibrary.util.SetStatusBarColor
import com.uber.baselibrary.widget.RecyclerAdapter
import com.milavex.R
import com.milavex.bean.myself.User
import com.milavex.bean.plaza.SeniorityData
import com.milavex.http.UserUtils
import com.milavex.module.dynamic.userCenter.UserCenterActivity
import com.milavex.module.friend.ChooseGroupListActivity
import com.milavex.module.friend.FriendListActivity
import com.milavex.module.friend.entity.ContactItem
import com.milavex.module.message.adapter.MemberAdapter
import com.milavex.presenter.message.TeamInfoPresenter
import com.milavex.utils.compressImage
import com.milavex.widget.SwitchView

import de.hdodenhof.circleimageview.CircleImageView

import java.io.Serializable

import kotlin.properties.Delegates

@Builder
class TeamInfoActivity : BaseMVPActivity<TeamInfoPresenter>(), View.OnClickListener {

    /**
     * Shows the members passed to refreshMemberList, plus the tagged ADD and REMOVE tiles that the
     * item click handler checks for.
     */
    lateinit var memberAdapter: MemberAdapter
    /**
     * Numeric team id used for the organization calls (getGroupOrg, inviteTeam, removeTeam). When
     * it is 0, the organization section is hidden and never loaded.
     */
    @Optional
    var teamId = 0
    /**
     * 0 selects the editable settings layout; every other value selects the read-only introduction
     * layout.
     */
    @Optional
    var infoType = 0
    /**
     * Team id used as the key for TeamDataCache, the NIM TeamService calls and most presenter
     * calls.
     */
    @Optional
    var sessionId = ""
    /**
     * Assigned in refreshTeamView. Reading it before the first refresh throws, which is why the
     * dissolve and exit dialogs check isInitialized first.
     */
    lateinit var team: Team

    /**
     * The logged-in user's accid, set in onCreate before getTeamMemberFromCache reads it.
     */
    var myAccid: String? = null
    /**
     * The viewer's own membership record. When it is null, or its isInTeam is false,
     * refreshTeamView shows the join layout instead of the member layout.
     */
    var myTeam: TeamMember? = null
    var isTop: Boolean by Delegates.notNull()
    var isAddTeam: Boolean? = false
    var isMyAddTeam: Boolean? = false
    /**
     * Pin state from getTeamTop. A null response counts as not pinned.
     */
    var inTop:Boolean? = false
    /**
     * Badge whose text comes from the is_iden value in the team's server extension, read in
     * onResume.
     */
    lateinit var mCertification: TextView
    /**
     * Copy of the list last passed to refreshMemberList. The invite screen, the remove screen,
     * member clicks and the removal diff in onActivityResult all read it.
     */
    var teamMembers: ArrayList<User> = arrayListOf()
    /**
     * Filled with the accids returned by the request-code-5 screen.
     */
    var teamAccid: ArrayList<String> = arrayListOf()
    var teamGroupAccid: ArrayList<String> = arrayListOf()
    /**
     * Holds mOrgList followed by one or two action tiles: cell_type 1 adds organizations and
     * cell_type 2 removes them.
     */
    private lateinit var mOrgAdapter: RecyclerAdapter<SeniorityData>
    /**
     * The linked organizations alone, with no action tiles. This list is what goes to the choose
     * and list screens as JSON.
     */
    private val mOrgList: MutableList<SeniorityData> = ArrayList()
    /**
     * 1 means the team is open and 2 means closed, set from the getTeamTop response. It is
     * internal so the open-switch listener, which is given this activity, can read it.
     */
    internal var isOpenTeam: Int? = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_info)

        // Made first: the team lookup below may already report the viewer's role to it.
        memberAdapter = MemberAdapter(this)
        // Needs a logged-in user; the !! throws if UserUtils has none.
        myAccid = UserUtils.getUser()!!.accid
        // When the cache has no membership record for the viewer, the presenter is asked to search
        // the team instead.
        myTeam = getTeamMemberFromCache()
        if (myTeam == null) getPresenter().searchTeamInfo(sessionId)
        findViewById<TextView>(R.id.teamRegimentInfo).text = ""
        mCertification = findViewById(R.id.team2_certification)
        SetStatusBarColor(this, R.color.white)

        // These visibility settings are only a starting point. refreshTeamView later switches the
        // same rows again based on the viewer's role. pingbi_team is set twice in each branch and
        // the second call wins: it ends visible in settings mode and gone in introduction mode.
        when (infoType) {
            0 ->{
                initToolbar(
                        backVisible = true,
                        title = "团设置"
                )
                findViewById<LinearLayout>(R.id.teamNameLayout).isEnabled = true
                findViewById<LinearLayout>(R.id.teamIntroductionLayout).isEnabled = true
                findViewById<TextView>(R.id.team_name).isEnabled = true
                findViewById<TextView>(R.id.teamIntroduction).isEnabled = true
                findViewById<LinearLayout>(R.id.teamRegimentLayout).isEnabled = true
                findViewById<RelativeLayout>(R.id.team_layout).visible()
                mCertification.visible()
                findViewById<TextView>(R.id.exit_team).visible()
                findViewById<TextView>(R.id.add_team).gone()
                findViewById<RelativeLayout>(R.id.pingbi_team).gone()
                findViewById<RelativeLayout>(R.id.rl_top_toggle).visible()
                findViewById<RelativeLayout>(R.id.pingbi_team).visible()
                findViewById<RelativeLayout>(R.id.org_layout).visible()
            }
            else ->{
                initToolbar(
                        backVisible = true,
                        title = "团介绍"
                )
                findViewById<LinearLayout>(R.id.teamNameLayout).isEnabled = false
                findViewById<LinearLayout>(R.id.teamIntroductionLayout).isEnabled = false
                findViewById<TextView>(R.id.team_name).isEnabled = false
                findViewById<TextView>(R.id.teamIntroduction).isEnabled = false
                findViewById<LinearLayout>(R.id.teamRegimentLayout).isEnabled = false
                mCertification.visible()
                findViewById<RelativeLayout>(R.id.team_layout).gone()
                findViewById<TextView>(R.id.exit_team).gone()
                findViewById<RelativeLayout>(R.id.pingbi_team).visible()
                findViewById<TextView>(R.id.add_team).visible()
                findViewById<RelativeLayout>(R.id.rl_top_toggle).gone()
                findViewById<RelativeLayout>(R.id.pingbi_team).gone()
                findViewById<RelativeLayout>(R.id.org_layout).gone()
            }
        }
        findViewById<SwitchView>(R.id.open_switch).setOnStateChangedListener(TeamInfoStateListener(this))
        // A null response gives inTop false and isOpenTeam 2. For example, a response with is_top
        // 1 and is_open 0 checks the pin toggle and closes the open switch, with isOpenTeam 2.
        getPresenter().getTeamTop(sessionId){
            this.inTop = it!==null && it.is_top==1
            findViewById<SwitchButton>(R.id.user_top_toggle).setCheck(this.inTop!!)
            if(it!==null && it.is_open==1) {
                this.isOpenTeam = 1
                findViewById<SwitchView>(R.id.open_switch).setOpened(true)
            }else{
                this.isOpenTeam = 2
                findViewById<SwitchView>(R.id.open_switch).setOpened(false)
            }
        }
        findViewById<RecyclerView>(R.id.team_member).apply {
            // Seven member avatars per row.
            layoutManager = GridLayoutManager(this@TeamInfoActivity, 7)
            adapter = memberAdapter
        }
        // Tiles are told apart by the tag stored under the member_headImg key. Any other position
        // is used directly as an index into teamMembers, so real member tiles must come in the
        // same order as that list.
        memberAdapter.setOnItemClick { v, i ->
            //判断是否是添加或者删除
            if (v.getTag(R.id.member_headImg) == "ADD") {
                // Sends the current members as ContactItem JSON in mode 0. The chosen contacts
                // come back as request code 2.
                val intent = Intent(this, FriendListActivity::class.java)
                val contactList = ArrayList<ContactItem>()
                for (member in teamMembers) {
                    val contactItem = ContactItem().apply {
                            accid = member.accid
                            user_id = member.id
                            user_name = member.name
                            user_pic = member.pic
                            industry_name = member.industry_name
                            is_friend = member.is_friend
                            is_top = member.is_top
                    }
                    contactList.add(contactItem)
                }
                intent.putExtra("send_data", contactList.toJson())
                intent.putExtra("mode", 0)
                startActivityForResult(intent, 2)
                return@setOnItemClick
            }
            if (v.getTag(R.id.member_headImg) == "REMOVE") {
                RemoveMemberActivity.start(this, teamMembers, team)
                return@setOnItemClick
            }
            // A member with no user_id opens the user center with id 0.
            UserCenterActivity.startActivity(this, teamMembers[i].user_id ?: 0)
        }
        // Must run before getGroupOrg below, because updateOrg and viewAdd use the lateinit
        // mOrgAdapter that this call creates.
        initGroupRecycleView()
        getNickname()
        initListener()
        // A team with no numeric id has no organizations to show, so the section is hidden and
        // nothing is fetched.
        if (teamId == 0) {
            findViewById<RelativeLayout>(R.id.org_layout).gone()
        } else {
            getPresenter().getGroupOrg(teamId)
        }
        findViewById<TextView>(R.id.org_number).setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // With no linked organizations, a message is shown instead of opening the
                        // list screen.
                        if (mOrgList!!.size > 0) {
                            val intent = Intent(this@TeamInfoActivity, OrgListActivity::class.java)
                            intent.putExtra("KEY_MODE", "KEY_ORG_TEAM")
                            intent.putExtra("KEY_ORG_TEAM", mOrgList.toJson())
                            startActivity(intent)
                        } else {
                            showSuccess(msg = "不存在关联组织")
                        }
                    }
                }
        )
    }

    /**
     * Makes sure an empty organization grid still offers the add tile: it inserts a single
     * cell_type 1 entry. A grid that already has entries is left as it is.
     */
    fun viewAdd(){
        if(mOrgAdapter.getDataList().isEmpty()){
            var org = SeniorityData()
            org.cell_type = 1
            mOrgAdapter.getDataList().clear()
            mOrgAdapter.getDataList().add(org)
            mOrgAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Builds the organization grid, seven cells per row, and routes taps by cell_type: 1 opens the
     * chooser in mode 1 (request 3), 2 opens it in mode 4 (request 4), and any other cell opens
     * that organization's own team screen.
     */
    private fun initGroupRecycleView() {
        findViewById<RecyclerView>(R.id.org_list).apply {
            layoutManager = GridLayoutManager(this@TeamInfoActivity, 7)
        }
        mOrgAdapter = RecyclerAdapter(this, TeamInfoActivityInitGroupRecycleView(this))
        findViewById<RecyclerView>(R.id.org_list).apply {
            adapter = mOrgAdapter
        }
        mOrgAdapter.setOnItemClick { view, position ->
            if (mOrgAdapter.getDataList()!![position].cell_type == 1) {
                // 添加组织
                val intent = Intent(this, ChooseGroupListActivity::class.java)
                intent.putExtra("send_data", mOrgList!!.toJson())
                intent.putExtra("mode", 1)
                startActivityForResult(intent, 3)
            } else if (mOrgAdapter.getDataList()!![position].cell_type == 2) {
                val intent = Intent(this, ChooseGroupListActivity::class.java)
                intent.putExtra("send_data", mOrgList!!.toJson())
                intent.putExtra("mode", 4)
                startActivityForResult(intent, 4)
            } else {
                // Opens this same screen for the tapped organization, using its tid as the
                // sessionId and its id as the teamId.
                startTeamInfoActivity(
                        sessionId = mOrgAdapter.getDataList()!![position].tid,
                        teamId = mOrgAdapter.getDataList()!![position].id
                )
            }
        }
    }
    /**
     * Replaces the linked organizations and rebuilds the grid. The add tile is always appended;
     * the remove tile is appended only when there is at least one organization. For example, 3
     * organizations give 5 cells and the label "3个", while none give a single add cell and "0个".
     */
    fun updateOrg(list: List<SeniorityData>){
        mOrgList!!.clear()
        mOrgList!!.addAll(list)
        mOrgAdapter.getDataList()!!.clear()
        mOrgAdapter.getDataList()!!.addAll(mOrgList!!)
        var seniorityOdlay = SeniorityData()
        seniorityOdlay.cell_type = 1
        mOrgAdapter.getDataList()!!.add(seniorityOdlay)

        if(mOrgList!!.size>0){
            seniorityOdlay = SeniorityData()
            seniorityOdlay.cell_type = 2
            mOrgAdapter.getDataList()!!.add(seniorityOdlay)
        }
        mOrgAdapter.notifyDataSetChanged()
        findViewById<TextView>(R.id.org_number).text = mOrgList.size.toString()+"个"

    }

    /**
     * Takes the team from the local cache. If the cache has no team, or the extension is not a
     * JSON object, the exception lands in the catch and a fresh search is asked of the presenter.
     */
    override fun onResume() {
        super.onResume()
        try {
            val teamById = TeamDataCache.getInstance().getTeamById(sessionId)
            refreshTeamView(teamById)
            val ext_server = team!!.extServer
            if(ext_server!==null){
                // The cast throws for JSON that is not an object, for example an array. That
                // exception is handled by the same catch.
                val json =  JSONObject.parse(ext_server) as JSONObject
                if(json.containsKey("is_iden")){
                    val iden = json.getInteger("is_iden")
                    // is_iden 1, 2 and 3 each set a label. Any other value leaves the badge as it
                    // was. The red text color is set only for 3 and is never reset here.
                    if(iden == 1){
                        mCertification.visible()
                        mCertification.setText("官方")
                    }else if(iden == 2){
                        mCertification.visible()
                        mCertification.setText("未认证")
                        mCertification.visible()
                    }else if(iden == 3){
                        mCertification.visible()
                        mCertification.setText("企业号")
                        mCertification.setTextColor(ContextCompat.getColor(this, R.color.red_f85))
                    }
                }
            }
        } catch (e: Exception) {
            getPresenter().searchTeamInfo(sessionId)
        }
    }

    /**
     * Registered here and removed in onStop with the same observer instances, so updates only
     * arrive while the screen is visible.
     */
    override fun onStart() {
        super.onStart()
        TeamDataCache.getInstance().registerObservers(true)
        NIMClient.getService(TeamServiceObserver::class.java)
                .observeTeamUpdate(teamUpdateObserver, true)
        NIMClient.getService(TeamServiceObserver::class.java)
                .observeMemberUpdate(memberUpdateObserver, true)

    }


    override fun onStop() {
        super.onStop()
        TeamDataCache.getInstance().registerObservers(false)
        NIMClient.getService(TeamServiceObserver::class.java)
                .observeTeamUpdate(teamUpdateObserver, false)
        NIMClient.getService(TeamServiceObserver::class.java)
                .observeMemberUpdate(memberUpdateObserver, false)
    }

    /**
     * Any member update, from any team, triggers a new search for this screen's team after passing
     * the batch on to the UIKit observable.
     */
    private val memberUpdateObserver = Observer<List<TeamMember>> { teamMemberList ->
        //刷新
        NimUIKit.getTeamChangedObservable().notifyTeamMemberDataUpdate(teamMemberList)
         //刷新数据
        getPresenter().searchTeamInfo(sessionId)
    }

    /**
     * Only the update for this screen's team is shown; other teams in the batch are ignored.
     */
    private val teamUpdateObserver = Observer<List<Team>> { teamListT ->
        teamListT.find { it.id == sessionId }?.let { refreshTeamView(it) }
    }

    /**
     * Every view registered with this activity as listener is routed through onClick by its view
     * id.
     */
    private fun initListener() {
        findViewById<CircleImageView>(R.id.team_logo).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.teamNameLayout).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.teamIntroductionLayout).setOnClickListener(this)
        findViewById<TextView>(R.id.exit_team).setOnClickListener(this)
        findViewById<TextView>(R.id.add_team).setOnClickListener(this)
        findViewById<TextView>(R.id.team_name).setOnClickListener(this)
        findViewById<TextView>(R.id.team_number).setOnClickListener(this)
        findViewById<TextView>(R.id.dissolve_team).setOnClickListener(this)
        findViewById<TextView>(R.id.chat_team).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.addIntroductionLayout).setOnClickListener(this)
        findViewById<SwitchButton>(R.id.user_profile_toggle).setOnChangedListener(null)
        findViewById<LinearLayout>(R.id.nikeIntroductionLayout).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.identification_layout).setOnClickListener(this)

        // The mute switch's change listener is first cleared, then set to a listener that is given
        // this activity.
        findViewById<SwitchButton>(R.id.user_profile_toggle).setOnChangedListener(TeamInfoActivityMuteListener(this))
        findViewById<SwitchButton>(R.id.user_top_toggle).setOnChangedListener(null)
        // The pin switch acts through its click listener. Its change listener is replaced with a
        // no-op one.
        findViewById<SwitchButton>(R.id.user_top_toggle).setOnClickListener(TeamInfoActivityTopToggleListener(this))
        findViewById<SwitchButton>(R.id.user_top_toggle).setOnChangedListener(TeamInfoActivityNoopListener)

    }

    /**
     * Only fields that differ from what is shown and are non-empty go into the request; if none
     * do, nothing is sent. For example, entering the current title as the name and no introduction
     * sends nothing. Needs team to be loaded, because the introduction is compared against
     * team.introduce.
     */
    private fun updateIntroduction(name:String?=null, Introduction:String?=null){
        var map = HashMap<TeamFieldEnum, String>()
        if (name != null && name.isNotEmpty() ){
            var team_name = findViewById<TextView>(R.id.team_title)
            if(team_name.text != name) map[TeamFieldEnum.Name] = name
        }

        if(team.introduce != Introduction){
            if(Introduction!=null && Introduction.isNotEmpty()) map[TeamFieldEnum.Introduce] = Introduction
        }
        if(map.isNotEmpty()){
            // The callback gets a code: 802 shows the no-permission message and any other code the
            // bad-data message. In both cases the name and introduction views are reset to the
            // values in team.
            getPresenter().updateTeamInfo(sessionId, map){
                if (it == 802) {
                    showError(msg = "您没有权限")
                } else {
                    showError(msg = "数据有误")
                }
                findViewById<TextView>(R.id.team_name).text = team.name
                // The placeholder compared here is the same string checked in refreshTeamView.
                if (team.introduce != "这是群介绍") {
                    findViewById<TextView>(R.id.teamIntroduction).text = team.introduce
                } else {
                    findViewById<TextView>(R.id.teamIntroduction).hint = "暂无介绍"
                }
            }
        }
    }
    /**
     * Stores the team and lays the screen out by the viewer's role. Owners and managers get the
     * management rows, and only owners get the dissolve button. Plain members get chat and exit.
     * Non-members get only the join button, which is hidden when the team's verify type is
     * Private. Then it fills the common fields and asks the presenter for the members.
     */
    fun refreshTeamView(team: Team, teamMembers: TeamMember?=null) {
        //获取群信息
        this.team = team
        println("团数据：" + Gson().toJson(team.getExtension()))
        if (myTeam != null && myTeam!!.isInTeam) {
            //获取成员信息，如果不是管理者，没有管理员功能
            if (TeamMemberType.Manager == myTeam!!.type || TeamMemberType.Owner == myTeam!!.type) {
                findViewById<LinearLayout>(R.id.addIntroductionLayout).visible()
                if (myTeam!!.type == TeamMemberType.Owner) {
                    //群主有解散群的功能
                    findViewById<TextView>(R.id.dissolve_team).visible()

                } else {
                    findViewById<TextView>(R.id.dissolve_team).gone()
                }
                findViewById<RelativeLayout>(R.id.ll_group_open).visible()
                findViewById<LinearLayout>(R.id.identification_layout).visible()
                findViewById<TextView>(R.id.chat_team).visible()
                findViewById<TextView>(R.id.add_team).gone()
                findViewById<TextView>(R.id.exit_team).gone()
                // Maps the verify type onto an index into IdentificationStr: Free gives 0, Private
                // gives 1, and any other type gives 2.
                if (team.verifyType == VerifyTypeEnum.Free) {
                    mSelectIdentification = 0
                    findViewById<TextView>(R.id.identification_txt).text = IdentificationStr[mSelectIdentification]
                }else if (team.verifyType == VerifyTypeEnum.Private) {
                    mSelectIdentification = 1
                    findViewById<TextView>(R.id.identification_txt).text = IdentificationStr[mSelectIdentification]
                }else{
                    mSelectIdentification = 2
                    findViewById<TextView>(R.id.identification_txt).text = IdentificationStr[mSelectIdentification]
                }
            } else {
                //群主和群管理才有的功能
                findViewById<RelativeLayout>(R.id.ll_group_open).gone()
                findViewById<LinearLayout>(R.id.identification_layout).gone()
                findViewById<TextView>(R.id.chat_team).visible()
                findViewById<TextView>(R.id.exit_team).visible()
                findViewById<LinearLayout>(R.id.addIntroductionLayout).gone()
                findViewById<TextView>(R.id.dissolve_team).gone()
            }
            val extension = team.extension
            print(extension)
            findViewById<RelativeLayout>(R.id.pingbi_team).visible()
            findViewById<RelativeLayout>(R.id.rl_top_toggle).visible()
            findViewById<LinearLayout>(R.id.nikeIntroductionLayout).visible()
        } else {
            findViewById<RelativeLayout>(R.id.ll_group_open).gone()
            findViewById<LinearLayout>(R.id.identification_layout).gone()
            findViewById<RelativeLayout>(R.id.pingbi_team).gone()
            findViewById<RelativeLayout>(R.id.rl_top_toggle).gone()
            findViewById<LinearLayout>(R.id.addIntroductionLayout).gone()
            findViewById<LinearLayout>(R.id.nikeIntroductionLayout).gone()
            findViewById<TextView>(R.id.exit_team).gone()
            findViewById<TextView>(R.id.chat_team).gone()
            findViewById<TextView>(R.id.add_team).visible()
            if (team.verifyType == VerifyTypeEnum.Free) {
                findViewById<TextView>(R.id.add_team).visible()
            }else if (team.verifyType == VerifyTypeEnum.Private) {
                findViewById<TextView>(R.id.add_team).gone()
            }else{
                findViewById<TextView>(R.id.add_team).visible()
            }

        }
        // The mute switch is checked only when the team's notify type is Mute.
        findViewById<SwitchButton>(R.id.user_profile_toggle).setCheck(team.messageNotifyType == TeamMessageNotifyTypeEnum.Mute)
        Glide.with(this).load(team.icon).apply(RequestOptions().error(R.drawable.invalid_name2)).into(findViewById<CircleImageView>(R.id.team_logo))
        findViewById<TextView>(R.id.team_title).text = team.name
        findViewById<TextView>(R.id.team_name).text = team.name
        val creator = team.creator
        // Assigning isMyTeam runs its observer on every call, so the addIntroductionLayout
        // visibility set above is overridden. The creator, a manager or the owner gets it; anyone
        // else does not.
        isMyTeam = creator == UserUtils.getUser()?.accid
        if (team.introduce != "这是群介绍") {
            findViewById<TextView>(R.id.teamIntroduction).text = team.introduce
        } else {
            findViewById<TextView>(R.id.teamIntroduction).hint = "暂无介绍"
        }

        // Requested last, after team is set, so member-dependent views refer to the team shown.
        getPresenter().getTeamMembers(team.id)
    }

    /**
     * Keeps its own copy of the members, so changes to the caller's list later do not affect it.
     * For example, five members set the label to "5人".
     */
    fun refreshMemberList(members: List<User>) {
        teamMembers.clear()
        teamMembers.addAll(members)
        memberAdapter.refreshData(members)
        findViewById<TextView>(R.id.team_number).text = members.size.toString() + "人"
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.chat_team -> NimUIKit.startTeamSession(this, sessionId) //发起群聊
            R.id.dissolve_team -> {
                //群主才有解散群的权利
                val teamName = if (this::team.isInitialized) team.name else findViewById<TextView>(R.id.team_title).text
                val dialog = MaterialDialog(this)
                dialog
                        .title(null, "确定解散?")
                        .message(null, "是否退出${teamName}")
                        .positiveButton(null, "确认", TeamInfoActivityDissolveTeamCallback(dialog, this, teamName))
                        .negativeButton(null, "取消", TeamInfoActivityDismissCallback(dialog)).show()
            }
            R.id.exit_team -> {
                //退出群
                val teamName = if (this::team.isInitialized) team.name else findViewById<TextView>(R.id.team_title).text
                val dialog = MaterialDialog(this)
                dialog
                        .title(null, "确定退出?")
                        .message(null, "是否退出${teamName}")
                        .positiveButton(null, "确认", TeamInfoActivityExitTeamCallback(dialog, this, teamName))
                        .negativeButton(null, "取消", TeamInfoActivityDismissCallback(dialog)).show()
            }
            R.id.add_team -> {
                // Both callbacks only show a toast; each has its own message.
                getPresenter().addTeam(sessionId.toString(),
                        {
                            val toast = Toast.makeText(this, "申请成功，等待审核", Toast.LENGTH_SHORT)
                            toast.show()
                        },
                        {
                            val toast = Toast.makeText(this, "申请已发出", Toast.LENGTH_SHORT)
                            toast.show()
                        })
            }
            R.id.teamNameLayout,R.id.team_name -> {
                val teamNameLayout = findViewById<LinearLayout>(R.id.teamNameLayout)
                if (teamNameLayout.isClickable) {
                    MaterialDialog(this).input("请输入团名称") { dialog, string ->
                        dialog.dismiss()
                        // Only the name is passed. The introduction stays null, so only a name
                        // change can be sent.
                        updateIntroduction(name=string.toString())
                    }
                            .positiveButton(null, "确定", null)
                            .negativeButton(null, "取消", null)
                            .show()
                }
            }
            R.id.teamIntroductionLayout -> {
                val teamIntroductionLayout = findViewById<LinearLayout>(R.id.teamIntroductionLayout)
                if (teamIntroductionLayout.isClickable) {
                    MaterialDialog(this).input("请输入群简介") { dialog, string ->
                        dialog.dismiss()
                        updateIntroduction(Introduction=string.toString())
                    }
                            .positiveButton(null, "确定", null)
                            .negativeButton(null, "取消", null)
                            .show()
                }
            }
            R.id.nikeIntroductionLayout -> {
                MaterialDialog(this).input("请输入群昵称") { dialog, string ->
                    dialog.dismiss()
                    val nickname = string.toString()
                    // Always sets the nickname of the logged-in user, not of any other member.
                    setNickname(UserUtils.getUser()!!.accid,nickname)
                }
                        .positiveButton(null, "确定", null)
                        .negativeButton(null, "取消", null)
                        .show()
            }
            R.id.team_logo -> {
            //修改logo
                MaterialDialog(this).title(null, "选择照片").listItems(R.array.album_selection, selection = TeamInfoActivityPhotoDialogAction(this)).show()
            }
            R.id.addIntroductionLayout -> {
                // Request code 5: the returned accids are stored in teamAccid by onActivityResult.
                TeamManagerActivity.startActivityForResult(this,sessionId,5)
            }

            R.id.team_number -> {
                val intent = Intent(this, TeamMembersActivity::class.java)
                // Needs team to be loaded; it is passed to the members screen as a Serializable
                // extra.
                intent.putExtra("ext.team", team as Serializable)
                startActivity(intent)
            }
            R.id.identification_layout -> {
                // Offers the three IdentificationStr options, handled by a listener that is given
                // this activity.
                val pvOptions = OptionsPickerBuilder(this, IdentificationOptionListener(this))
                        .build<String>()
                pvOptions.setPicker(IdentificationStr.toList())
                pvOptions.show()
            }
        }
    }

    /**
     * Stays -1 until refreshTeamView sets 0, 1 or 2 for an owner or manager.
     */
    internal var mSelectIdentification: Int = -1
    /**
     * Order matters: index 0 matches VerifyTypeEnum.Free, 1 matches Private, and 2 matches any
     * other verify type, as mapped in refreshTeamView.
     */
    internal val IdentificationStr = mutableListOf<String>("允许任何人","拒绝任何人","需要验证")
    /**
     * Returns null when the cache has no record for myAccid in this team. Call it only after
     * myAccid is set.
     */
    fun getTeamMemberFromCache(): TeamMember?{
        return TeamDataCache.getInstance().getTeamMember(sessionId, myAccid)
    }

    @SuppressLint("AutoDispose", "CheckResult")
    internal fun takePicture(tag:Int){
        val configuration = WechatConfigrationBuilder(MimeType.ofImage(), false)
                .imageEngine(UberGlideEngine()) // 设置图片加载引擎
                .maxSelectable(1)                   // 设置图片可选数量
                .countable(true)                    // 设置选中后是否显示选中数字
                .spanCount(4)                       // 设置每行数量
                .build()
        val imagePicker=RxImagePicker.create(ImagePicker::class.java)
        val flowable = if(tag ==0){imagePicker.openGallery(this, configuration)}else{imagePicker.openCamera(this)}
        flowable
                .subscribe({
                    val path = FileUtils.getFilePath(this, it.uri)
                    path?.let {
                        // The compressed file is shown and uploaded. If compressImage returns
                        // null, the original path is uploaded instead.
                        val compressPh=compressImage(it,840,1080,1024*1024*2)
                        findViewById<CircleImageView>(R.id.team_logo).loadUrl(compressPh)
                        getPresenter().updateTeamAvatar(sessionId,compressPh?:it)
                    }
                }, { })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The removal screen returns the members to keep. Each current member whose id is missing
        // from that list is removed through TeamService. For example, members 1, 2 and 3 with 1
        // and 3 returned remove member 2. teamMembers itself is not changed here.
        if(requestCode == 1001 && resultCode == 1000 && data !== null) {
            val returnList = data.getSerializableExtra("ext.returnList") as ArrayList<User>
            memberAdapter.refreshData(returnList)
            val deletepersonList = arrayListOf<User>()
            for(member in teamMembers) if(returnList.find { it.id == member.id }===null) deletepersonList.add(member)
            for(member in deletepersonList) NIMClient.getService(TeamService::class.java).removeMember(team.id,member.accid)
        }else if(requestCode == 2 && resultCode == -1) {
            //邀请群成员
            val data2 = data?.getStringExtra("ret_data")
            if (data2 != null) {
                try {
                    //人员信息
                    val data3 = Gson().fromJson<List<ContactItem>>(data2, object : TypeToken<List<ContactItem>>() {}.type)
                    var teamList= arrayListOf<User>()
                    // Only the id, accid and name come from the contact; sex, token and type are
                    // filled with fixed values.
                    for (item in data3) teamList.add(User(id = item.user_id ?: 0, user_id = item.user_id ?: 0,
                        accid = item.accid, name = item.user_name ?: "", sex = 0, token = "", type = 0))
                    //邀请人了
                    if(teamList.isNotEmpty()){
                        getPresenter().inviteTeamMember(sessionId, teamList)
                    }
                } catch (e: Exception) {
                    // Malformed JSON is only logged; nobody is invited.
                    e.printStackTrace()
                }
            }
        }else if (requestCode == 5 && resultCode == -1) {
            val data2 = data?.getStringExtra("ret_data")
            if (data2 != null) {
                try {
                    //人员信息
                    teamAccid.clear()
                    val data3 = Gson().fromJson<List<ContactItem>>(data2, object : TypeToken<List<ContactItem>>() {}.type)
                    var teamList= arrayListOf<String>()
                    for (item in data3) teamList.add(item.accid.toString())
                    teamAccid.addAll(teamList)

                    if(teamAccid.isNotEmpty()){

                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }else if (requestCode == 20 && resultCode == -1) {
        }else if (requestCode == 3 && resultCode == -1) {
            val dataList = data?.getStringExtra("ret_data")
            dataList?.let {
                try {
                    val groupJson = it
                    // Replaces mOrgList with the organizations picked in the chooser. The grid is
                    // not rebuilt here.
                    val groupList = Gson().fromJson<List<SeniorityData>>(groupJson, object : TypeToken<List<SeniorityData>>() {}.type)
                    mOrgList!!.clear()
                    mOrgList!!.addAll(groupList)
                    val team_ids = arrayListOf<Int>()
                    for (v in mOrgList!!) {
                        v.id?.let {
                            team_ids.add(it)
                        }
                    }
                    var teamList = ""
                    // The ids are sent as a comma list without brackets: for example [4,7] becomes
                    // "4,7". Parsing errors are swallowed.
                    teamList = team_ids.toJson()!!
                    teamList = teamList.replace("[", "")
                    teamList = teamList.replace("]", "")
                    getPresenter().inviteTeam(teamId,teamList)
                } catch (e: Exception) {
                }
            }
        }else if (requestCode == 4 && resultCode == -1) {
            val dataList = data?.getStringExtra("ret_data")
            dataList?.let {
                try {
                    val groupJson = it
                    // The chosen organizations are to be unlinked; their ids go to removeTeam in
                    // the same "4,7" form. mOrgList is not changed here.
                    val groupList = Gson().fromJson<List<SeniorityData>>(groupJson, object : TypeToken<List<SeniorityData>>() {}.type)
                    //进行剔除
                    val ids = arrayListOf<Int>()
                    for (v in groupList) {
                        v.id?.let {
                            ids.add(it)
                        }
                    }
                    var idsjsn = ""
                    idsjsn = ids.toJson()!!
                    idsjsn = idsjsn.replace("[", "")
                    idsjsn = idsjsn.replace("]", "")
                    getPresenter().removeTeam(teamId,idsjsn)
                } catch (e: Exception) {
                }
            }
        }
    }

    /** Whether the viewer manages the team; only then does the member grid get its add and remove tiles. */
    private var managesTeam: Boolean by TeamInfoActivityMyTeamObserver(true, true, this)

    /**
     * Runs its block on every assignment, even when the value is unchanged. For example, a manager
     * who is not the creator still gets managesTeam set to true and the add row shown.
     */
    private var isMyTeam: Boolean by Delegates.observable(false) { _, _, newValue ->
        managesTeam = newValue || TeamMemberType.Manager == myTeam?.type || TeamMemberType.Owner == myTeam?.type
        if (managesTeam) {
            findViewById<LinearLayout>(R.id.addIntroductionLayout).visible()
        } else {
            findViewById<LinearLayout>(R.id.addIntroductionLayout).gone()
        }
    }

    /**
     * Shows the viewer's own team nickname when the lookup returns a member. A null result, a
     * failure or an exception hides the field. With no logged-in user, an empty accid is queried.
     */
    private fun getNickname() {
        val myAccount = UserUtils.getUser()?.accid ?: ""
        //查询群成员详细信息
        NIMClient.getService(TeamService::class.java).queryTeamMember(sessionId, myAccount).setCallback(object : RequestCallback<TeamMember> {
            override fun onSuccess(member: TeamMember?) {
                if (member != null) {
                    findViewById<TextView>(R.id.nickIntroduction).visible()
                    findViewById<TextView>(R.id.nickIntroduction).text = member.teamNick
                } else {
                    findViewById<TextView>(R.id.nickIntroduction).gone()
                }
            }

            override fun onFailed(i: Int) {
                findViewById<TextView>(R.id.nickIntroduction).gone()
            }

            override fun onException(throwable: Throwable) {
                findViewById<TextView>(R.id.nickIntroduction).gone()
            }
        })
    }

    /**
     * On success the field shows the new name, or the no-nickname string when name is null. A
     * failure shows a toast with the error code.
     */
    private fun setNickname(account: String?, name: String?) {
        NIMClient.getService(TeamService::class.java)
                .updateMemberNick(sessionId, account, name)
                .setCallback(object : RequestCallback<Void> {
                    override fun onSuccess(aVoid: Void?) {
                        findViewById<TextView>(R.id.nickIntroduction).text = name ?: getString(R.string.team_nickname_none)
                        ToastHelper.showToast(this@TeamInfoActivity, R.string.update_success)
                    }

                    override fun onFailed(errorCode: Int) {
                        ToastHelper.showToast(this@TeamInfoActivity, String.format(getString(R.string.update_failed), errorCode))
                    }

                    override fun onException(exception: Throwable) {

                    }
                })
    }
}
