/*
 * The adapter is set up empty in onCreate, and the member list arrives later from TeamService's
 * callback. Tapping a row toggles that member in selected and redraws only that row. The save menu
 * item turns selected into the result and finishes. Callers open the screen with
 * startActivityForResult, which supplies the sessionId used as the team to query.
 */
package com.milavex.module.message.im

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lxj.androidktx.core.toJson
import com.netease.nim.uikit.business.uinfo.UserInfoHelper
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.team.TeamService
import com.netease.nimlib.sdk.team.constant.TeamMemberType
import com.netease.nimlib.sdk.team.model.TeamMember
import com.uber.baselibrary.common.BaseActivity
import com.uber.baselibrary.util.SetStatusBarColor
import com.uber.baselibrary.widget.RecyclerAdapter
import com.uber.baselibrary.widget.RecyclerHolder
import com.milavex.R
import com.milavex.module.friend.entity.ContactItem
import kotlinx.android.synthetic.main.item_remove_team_member.view.*

/**
 * 团管理: picks team members (the owner excluded); the picks go back as a JSON list of ContactItem
 * (accid) under "ret_data" with RESULT_OK.
 */
class TeamManagerActivity : BaseActivity() {
    private lateinit var mAdapter: RecyclerAdapter<TeamMember>
    // Members picked so far, in tap order. Rows check membership with contains, which relies on
    // TeamMember equality, and the result list keeps this order.
    private val selected = ArrayList<TeamMember>()

    companion object {
        private const val SESSION_ID = "sessionId"

        fun startActivityForResult(activity: Activity, sessionId: String, requestCode: Int) {
            val intent = Intent(activity, TeamManagerActivity::class.java)
            intent.putExtra(SESSION_ID, sessionId)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_remove_member)
        SetStatusBarColor(this, R.color.white)
        initToolbar(true, "团管理")

        mAdapter = RecyclerAdapter<TeamMember>(this) { _adapter, parent, _ ->
            object : RecyclerHolder<TeamMember>(_adapter.getView(R.layout.item_remove_team_member, parent)) {
                override fun setData(view: View, data: TeamMember, position: Int) {
                    view.userName.text = UserInfoHelper.getUserDisplayNameEx(data.account, "我")
                    view.userPosition.text = if (data.type == TeamMemberType.Manager) "管理员" else ""
                    // The tick is read from selected on every bind, so a recycled row never keeps
                    // the previous member's state.
                    view.selectIcon.isSelected = selected.contains(data)
                }
            }
        }
        mAdapter.setOnItemClick { _, position ->
            val member = mAdapter.dataList[position]
            // remove returns false when the member was not picked, so one call both unpicks and
            // decides whether to add; tapping the same row twice leaves selected as it was.
            if (!selected.remove(member)) selected.add(member)
            mAdapter.notifyItemChanged(position)
        }
        findViewById<RecyclerView>(R.id.removeList).apply {
            layoutManager = LinearLayoutManager(this@TeamManagerActivity)
            adapter = mAdapter
        }

        NIMClient.getService(TeamService::class.java).queryMemberList(intent.getStringExtra(SESSION_ID))
                .setCallback(object : RequestCallback<List<TeamMember>> {
                    override fun onSuccess(members: List<TeamMember>?) {
                        // Members who have left the team and the owner are dropped, and a null
                        // list shows an empty screen.
                        mAdapter.refreshData(members?.filter { it.isInTeam && it.type != TeamMemberType.Owner } ?: listOf())
                    }

                    override fun onFailed(code: Int) {
                        // Both failure paths leave the list empty and only show a message, so
                        // nothing can be picked.
                        showError(null, "获取团成员失败")
                    }

                    override fun onException(exception: Throwable?) {
                        showError(null, "获取团成员失败")
                    }
                })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.save_edit) {
            // Only accid is filled; e.g. two picks give a JSON array of two ContactItem objects,
            // each carrying one member's account.
            val picks = selected.map { ContactItem().apply { accid = it.account } }
            // The result is set before finish so the caller's onActivityResult receives RESULT_OK
            // with ret_data; leaving by back sets no result here.
            setResult(RESULT_OK, Intent().putExtra("ret_data", picks.toJson()))
            finish()
        }
        // Every item, save included, is still passed on to super.
        return super.onOptionsItemSelected(item)
    }

    override fun getMenuId(): Int {
        return R.menu.arrange_edit_save
    }
}
