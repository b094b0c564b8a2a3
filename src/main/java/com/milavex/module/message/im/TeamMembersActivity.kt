/*
 * Shows the members of one chat team as a vertical list with dividers. onCreate reads the Team
 * from the intent extra "ext.team", wires a User adapter whose rows show avatar, name, industry,
 * profession and a creator badge, and then asks the presenter for the team's members by team id.
 * The rows stay empty until refreshUserList is handed data. Tapping a row opens that user's
 * profile through UserCenterActivity.
 */
package com.milavex.module.message.im

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bennyhuo.tieguanyin.annotations.Builder
import com.lxj.androidktx.AndroidKtxConfig
import com.lxj.androidktx.core.gone
import com.lxj.androidktx.core.visible
import com.netease.nimlib.sdk.team.model.Team
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.uber.baselibrary.expansion.loadUrl
import com.uber.baselibrary.mvp.BaseMVPActivity
import com.uber.baselibrary.util.SetStatusBarColor
import com.uber.baselibrary.widget.RecyclerAdapter
import com.uber.baselibrary.widget.RecyclerHolder
import com.milavex.R
import com.milavex.bean.myself.User
import com.milavex.module.dynamic.userCenter.UserCenterActivity

import de.hdodenhof.circleimageview.CircleImageView

@Builder
class TeamMembersActivity : BaseMVPActivity<TeamMemberPresenter>() {
    private lateinit var mAdapter: RecyclerAdapter<NimUserInfo>
    private lateinit var mUserAdapter: RecyclerAdapter<User>
    var team : Team? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_members)
        SetStatusBarColor(this,R.color.white)
        initToolbar(true,"群成员")
        // `as?` gives null when the extra is absent or not a Team, and the later `team!!` calls
        // then throw, so this screen must be started with a team.
        team = intent.getSerializableExtra("ext.team") as? Team
        mUserAdapter = RecyclerAdapter<User>(this) { _adapter, parent, _ ->
            object : RecyclerHolder<User>(_adapter.getView(R.layout.item_team_members, parent)) {
                override fun setData(view: View, data: User, position: Int) {
                        // Falls back to the default avatar image when loading data.pic fails.
                        view.findViewById<CircleImageView>(R.id.member_avatar).loadUrl(data.pic, error = R.mipmap.icon_default_avatar)
                    // A non-empty team nickname is appended in parentheses: name "Li" with
                    // teamnickname "Bo" shows "Li(Bo)". A null or empty nickname shows the bare
                    // name.
                    if (data.teamnickname != null && data.teamnickname!!.isNotEmpty()) {
                        view.findViewById<TextView>(R.id.member_name).text = data.name + "(" + data.teamnickname + ")"
                    } else {
                        view.findViewById<TextView>(R.id.member_name).text = data.name.toString()
                    }

                    // Both industry and profession must be non-null for either label to show. If
                    // only one is set, both are hidden.
                    if (data.profession_name != null && data.industry_name != null){
                        view.findViewById<TextView>(R.id.member_industry).visible()
                        view.findViewById<TextView>(R.id.member_profession).visible()
                        view.findViewById<TextView>(R.id.member_industry).text = data.industry_name.toString()
                        view.findViewById<TextView>(R.id.member_profession).text = data.profession_name.toString()
                    }else{
                        // The hide branch is needed because RecyclerView reuses row views, and a
                        // row that showed labels could otherwise keep them.
                        view.findViewById<TextView>(R.id.member_industry).gone()
                        view.findViewById<TextView>(R.id.member_profession).gone()
                    }

                    // Only the member whose accid equals the team's creator account gets the
                    // badge. Every other row hides it, for the same reuse reason.
                    if (data.accid == team!!.creator){
                        view.findViewById<TextView>(R.id.isTeamAdmin).visible()
                        view.findViewById<TextView>(R.id.isTeamAdmin).text = "团长"
                    } else{
                        view.findViewById<TextView>(R.id.isTeamAdmin).gone()
                    }

                }
            }
        }
        // The position i indexes mUserAdapter.dataList, so it must match the list last passed to
        // refreshUserList.
        mUserAdapter.setOnItemClick { view, i ->
            val user = mUserAdapter.dataList[i] as User
            UserCenterActivity.startActivity(AndroidKtxConfig.context,user.id)
                }
        findViewById<RecyclerView>(R.id.teamMemberList).apply {
            layoutManager = LinearLayoutManager(this@TeamMembersActivity)
            adapter = mUserAdapter
            addItemDecoration(DividerItemDecoration(this@TeamMembersActivity, DividerItemDecoration.VERTICAL))
        }
        team?.isMyTeam
        val teamId = team!!.id
        // Fetching is asynchronous from this screen's view, and its only effect here is through
        // the refresh methods.
        presenter.getTeamMembers(teamId)
    }

    fun refreshList(data:List<NimUserInfo>){
        mAdapter.refreshData(data)
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Replaces the whole user list and redraws every row, with no item-level diffing.
     */
    fun refreshUserList(data:List<User>){
        mUserAdapter.refreshData(data)
        mUserAdapter.notifyDataSetChanged()

    }


}
