/*
 * Shows a paged list of SeniorityData requested through UberListPresenter, filtered by the
 * optional taskType, userType and mOrgId values. The page property is observable, so every
 * assignment starts a request: doRefresh sets it to 1 and doLoadMore increments it. loadData
 * replaces the list when page is 1 and appends to it otherwise, keeping uberList as the adapter's
 * data. userType decides which screen a row tap opens, which search mode is used and whether the
 * toolbar menu is wired up.
 */
package com.milavex.module.plaza

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.bennyhuo.tieguanyin.annotations.Builder
import com.bennyhuo.tieguanyin.annotations.Optional
import com.lxj.androidktx.core.gone
import com.lxj.androidktx.core.visible
import com.uber.baselibrary.common.BaseRefreshActivity
import com.uber.baselibrary.common.RefreshConfig
import com.uber.baselibrary.expansion.otherWise
import com.uber.baselibrary.expansion.yes
import com.uber.baselibrary.util.SetStatusBarColor
import com.uber.baselibrary.util.ViewUtils
import com.uber.baselibrary.widget.RecyclerAdapter
import com.milavex.R
import com.milavex.bean.plaza.SeniorityData
import com.milavex.http.UserUtils
import com.milavex.module.dynamic.userCenter.UserCenterActivity
import com.milavex.module.message.MessageMainFragment
import com.milavex.module.message.im.OrgInfoActivity
import com.milavex.module.message.im.startTeamInfoActivity
import com.milavex.module.myself.IdentificationActivity
import com.milavex.module.myself.PublishServiceActivity
import com.milavex.presenter.plaza.UberListPresenter

import kotlinx.android.synthetic.main.activity_uber_list.*

import kotlin.properties.Delegates

@Builder
class UberListActivity : BaseRefreshActivity<UberListPresenter>(), View.OnClickListener {
    override fun initRefreshConfig(): RefreshConfig? {
        return null
    }

    @Optional
    var taskType: Int? = null

    //3公开群 4组织
    @Optional
    var userType: Int? = null

    @Optional
    var mOrgId: Int? = null

    /**
     * Assigned directly to publishGoods.visibility, so it expects View.VISIBLE (0), INVISIBLE (4)
     * or GONE (8); the default of 0 shows the button.
     */
    @Optional
    var mVisibility: Int = 0

    /**
     * Backing list that loadData and addData both change; loadData passes it to the adapter with
     * setDataList.
     */
    private val uberList: MutableList<SeniorityData> = mutableListOf()
    private lateinit var uberAdapter: RecyclerAdapter<SeniorityData>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_uber_list)
        SetStatusBarColor(this, R.color.white)
        initList()
        initListener()
        publishGoods.visibility = mVisibility
        // Needed because the initial value of 1 for page does not trigger its observer, so this
        // call fetches the first page.
        presenter.getAllUberList(page, task_type_id = taskType, is_iden_pass = userType, org_id = mOrgId)
        ViewUtils.onBack(this, toolbar_back)
    }

    private fun initList() {
        uberAdapter =
                RecyclerAdapter(this, { _adapter, parent, _ ->
                    val view = _adapter.getView(R.layout.item_uber_person_list, parent)
                    // Every row holder receives userType, so rows can render differently per mode.
                    UberListHolder(view, userType)
                })
        uberAdapter.setOnItemClick { _, position ->
            val seniorityData = uberAdapter.dataList.get(position)
            // userType 3 opens team info, using tid as the session id and id as the team id; 4
            // opens OrgInfoActivity with org_id; 5, any other value and null all open the user
            // centre for user_id.
            when {
                userType != null && userType == 3 -> startTeamInfoActivity(
                        sessionId = seniorityData.tid,
                        teamId = seniorityData.id)
                userType != null && userType == 4 -> {
                    val intent = Intent(this, OrgInfoActivity::class.java)
                    intent.putExtra("org_id", seniorityData.org_id)
                    startActivity(intent)
                }
                userType != null && userType == 5 -> UserCenterActivity.startActivity(context = this,
                        userId = seniorityData.user_id)
                else -> UserCenterActivity.startActivity(context = this, userId = seniorityData.user_id)

            }

        }

        milaVexList.apply {
            layoutManager = LinearLayoutManager(this@UberListActivity)
            adapter = uberAdapter
        }


        publishGoods.setOnClickListener {
            // With no user, getUser() gives null, and null != 1 is true, so the identification
            // screen opens instead of publishing.
            if (UserUtils.getUser()?.is_auth != 1) {
                val intent = Intent(this, IdentificationActivity::class.java)
                startActivity(intent)
            } else {
                val intent = Intent(this, PublishServiceActivity::class.java)
                // Launched for a result with request code 1.
                startActivityForResult(intent, 1)

            }
        }
    }

    private fun initListener() {
        // Type 3 searches with code 9 and the team holder. All other types use code 5 and the
        // person holder, and only they get a toolbar_menu listener.
        if (userType != null && userType == 3) {
            //公开群
            searchLayout.searchClick = {
                SearchActivity.startSearch(this, 9, MessageMainFragment.UberTeamHolder::class.java, R.layout.item_uber_open_team_list)

            }
        } else {
            searchLayout.searchClick = {
                SearchActivity.startSearch(this, 5, UberListHolder::class.java, R.layout.item_uber_person_list)

            }
            toolbar_menu.setOnClickListener(this)
        }
    }

    /**
     * Delegates.observable runs after every assignment, even one that does not change the value,
     * so setting page = 1 while already on page 1 still fetches again.
     */
    override var page by Delegates.observable(1) { _, _, newValue ->
        presenter.getAllUberList(newValue, task_type_id = taskType, is_iden_pass = userType, org_id = mOrgId)
    }

    override fun doRefresh() {
        // Refresh resets to the first page, which replaces the list when it arrives.
        page = 1
        // Called at once, before the requested page has arrived.
        finishRefresh()
    }

    override fun doLoadMore() {
        // Moving from page 2 to page 3 requests page 3 through the observer.
        page++
        finishLoadMore()
    }

    fun loadData(data: List<SeniorityData>) {
        // An empty first page shows the empty layout and hides the list, but leaves uberList as it
        // was.
        if (page == 1) {
            data.isEmpty().yes {
                layout_empty_error.visible()
                milaVexList.gone()
            }.otherWise {
                uberList.clear()
                uberList.addAll(data)
                layout_empty_error.gone()
                milaVexList.visible()
                uberAdapter.setDataList(uberList)
                uberAdapter.notifyDataSetChanged()

            }

        } else {
            // Later pages are appended as they are, so an empty page adds nothing and the list
            // stays visible.
            uberList.addAll(data)
            uberAdapter.setDataList(uberList)
            uberAdapter.notifyDataSetChanged()

        }


    }

    /**
     * Appends and redraws without touching page, the empty layout or setDataList.
     */
    fun addData(data: List<SeniorityData>) {
        uberList.addAll(data)
        uberAdapter.run {
            notifyDataSetChanged()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // This id is only reached when initListener has set this activity as toolbar_menu's
            // listener, which is when userType is not 3.
            com.uber.baselibrary.R.id.toolbar_menu -> {

                LeaderboardActivityBuilder.builder().start(this)

            }
        }
    }

}
