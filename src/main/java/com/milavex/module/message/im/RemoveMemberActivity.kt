/*
 * Lets the user pick team members to remove and returns the picks to the caller. start() packs the
 * members and team into the intent and launches for a result. onCreate reads them back, fills a
 * RecyclerAdapter whose rows show name, industry and a selection icon, and toggles alreadySelected
 * on each tap. The save menu item sends alreadySelected back and finishes.
 */
package com.milavex.module.message.im

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.netease.nimlib.sdk.team.model.Team
import com.uber.baselibrary.common.BaseActivity
import com.uber.baselibrary.expansion.extraDelegate
import com.uber.baselibrary.expansion.setVisible
import com.uber.baselibrary.util.SetStatusBarColor
import com.uber.baselibrary.widget.RecyclerAdapter
import com.uber.baselibrary.widget.RecyclerHolder
import com.milavex.R
import com.milavex.bean.myself.User
import com.milavex.http.UserUtils
import kotlinx.android.synthetic.main.item_remove_team_member.view.*

class RemoveMemberActivity : BaseActivity() {
    private lateinit var mAdapter: RecyclerAdapter<User>
    // Stays null when the team extra is missing or not a Team.
    private var team: Team? = null

    var teamMembers : ArrayList<User> by extraDelegate("ext.members", arrayListOf())
    // Starts with every member (the members extra); a tap toggles one out or back in, and the list
    // sent back on save holds the members to keep. Only this class can replace it.
    var alreadySelected by extraDelegate("ext.members", arrayListOf<User>())
        private set

    companion object {
        /**
         * The caller gets the picks in onActivityResult under request code 1001, result code 1000
         * and key RETURNLIST.
         */
        fun start(context: Activity, members: ArrayList<User>, team: Team) {
            val intent = Intent(context, RemoveMemberActivity::class.java)
            intent.putExtra(MEMBERS, members)
            intent.putExtra(TEAM, team)
            context.startActivityForResult(intent, 1001)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_remove_member)
        SetStatusBarColor(this, R.color.white)
        initToolbar(true, "移除群成员")

        // With no team, team?.creator is null, so any member whose accid is non-null passes the
        // creator check and only the current user is blocked.
        team = intent.getSerializableExtra(TEAM) as? Team

        mAdapter = RecyclerAdapter<User>(this) { _adapter, parent, index ->
            object :
                RecyclerHolder<User>(_adapter.getView(R.layout.item_remove_team_member, parent)) {
                override fun setData(view: View, data: User, position: Int) {
                    view.userName.text = data.name
                    view.userPosition.text = data.industry_name
                    view.selectIcon.setVisible(true)

                    // The team creator and the current user cannot be selected
                    if (team?.creator != data.accid && UserUtils.user?.id != data.id) {
                        // Selection is matched by id, so a member counts as selected even if a
                        // different User instance with that id was stored.
                        view.selectIcon.isSelected = alreadySelected.any { it.id == data.id }
                        view.selectIcon.setImageDrawable(null)
                    } else {
                        view.selectIcon.isSelected = false
                        view.selectIcon.setImageResource(R.mipmap.cannot_select)
                    }
                }
            }
        }

        mAdapter.setOnItemClick { v, position ->
            val data = mAdapter.dataList[position]

            // Adds a selectable member when absent and removes it when present, then redraws only
            // the tapped row.
            if (team?.creator == data.accid || UserUtils.user?.id == data.id) {
                return@setOnItemClick
            }
            if (alreadySelected.contains(data)) {
                alreadySelected.remove(data)
            } else {
                alreadySelected.add(data)
            }

            mAdapter.notifyItemChanged(position)

        }

        // Rows are filled before the adapter is attached, so the first layout already shows every
        // member.
        mAdapter.dataList.addAll(teamMembers)

        val removeList = findViewById<RecyclerView>(R.id.removeList)
        removeList.layoutManager = LinearLayoutManager(this)
        removeList.adapter = mAdapter
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The selection goes back with result code 1000, and the call still falls through to the
        // base handler.
        if (item?.itemId == R.id.save_edit) {
            val intent = Intent()
            intent.putExtra(RETURNLIST, alreadySelected)
            setResult(1000, intent)
            finish()
        }

        return super.onOptionsItemSelected(item)
    }

    // Supplies the menu holding the save_edit item that returns the selection.
    override fun getMenuId(): Int {
        return R.menu.arrange_edit_save
    }
}

/**
 * Intent keys shared by start(), onCreate and the caller reading the result.
 */
const val MEMBERS = "ext.members"
const val RETURNLIST = "ext.returnList"
const val TEAM = "ext.team"
