/*
 * Shows one of four lists of people or teams in a single vertical RecyclerView. The list is chosen
 * by the string stored under KEY_MODE in the launching intent. onCreate starts the request for
 * that mode, sets the toolbar, and builds the matching adapter and its click handler. When the
 * response arrives, requestData stores the result and loadData copies it into the list kept for
 * that mode and refreshes the adapter. KEY_ORG_TEAM skips the network and fills its list from JSON
 * passed in the intent; every mode reuses one row layout.
 */
package com.milavex.module.message.im

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.bennyhuo.tieguanyin.annotations.Builder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lxj.androidktx.core.gone
import com.lxj.androidktx.core.toJson
import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.expansion.loadUrl
import com.uber.baselibrary.mvp.BaseMVPActivity
import com.uber.baselibrary.util.SetStatusBarColor
import com.uber.baselibrary.widget.RecyclerAdapter
import com.uber.baselibrary.widget.RecyclerHolder
import com.milavex.R
import com.milavex.bean.myself.Praise
import com.milavex.bean.myself.User
import com.milavex.bean.plaza.OrgInfo
import com.milavex.bean.plaza.SeniorityData
import com.milavex.http.UberApi
import com.milavex.http.service.ContactService
import com.milavex.http.service.DynamicService
import com.milavex.module.dynamic.userCenter.UserCenterActivity
import com.milavex.module.friend.entity.ContactItem
import kotlinx.android.synthetic.main.activity_org_list.*
import kotlinx.android.synthetic.main.item_uber_person_list.view.*

@Builder
class OrgListActivity : BaseMVPActivity<TeamMemberPresenter>() {

    // Only the adapter that matches the mode is created, so touching either of the other two
    // throws because they are lateinit.
    private lateinit var mTeamAdapter: RecyclerAdapter<SeniorityData>
    private lateinit var mAdapter: RecyclerAdapter<ContactItem>
    private lateinit var mFunsAdapter: RecyclerAdapter<User>

    // Assigned only by a successful type 2 response, immediately before loadData reads it.
    lateinit var mPraise: Praise

    // Forum id read from the int extra keyed by KEY_FUNS. It stays 0 when that extra is absent,
    // and requestData then reports the failure without calling the server.
    private var forum_id = 0

    var mOrgInfo: OrgInfo? = null
    private var mOrgId: Int = 0
    var pageSize = 1
    // Starts as KEY_MODE, which no branch of loadData matches. Only the admin, relation and funs
    // branches overwrite it, so in KEY_ORG_TEAM mode loadData does nothing.
    private var mode: String = KEY_MODE

    // These lists are never cleared before addAll in loadData, so a repeated call appends the same
    // entries again.
    private val adminUser = mutableListOf<ContactItem>()

    private val team: MutableList<SeniorityData> = mutableListOf()
    private val funsUser: MutableList<User> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_org_list)
        SetStatusBarColor(this, R.color.white)

        mOrgId = intent.getIntExtra(KEY_ORG_ID, 0)

        forum_id = intent.getIntExtra(KEY_FUNS, 0)

        // A null or unrecognised mode matches no branch, which leaves the screen with no adapter
        // and no request.
        when (intent.getStringExtra(KEY_MODE)) {
            KEY_ADMIN -> {
                // The request starts before initOrgList, so its answer must not be delivered until
                // mAdapter exists, since loadData uses it.
                requestData(false, 1)
                initToolbar(true, "关联组织管理员")
                mode = KEY_ADMIN

                initOrgList()
                initOrgEvent()
            }

            KEY_RELATION -> {
                requestData(false, 1)

                mode = KEY_RELATION

                initToolbar(true, "关联组织的团")

                initTeamList()
                initTeamEvent()
            }

            // KEY_FUNS serves both as this mode value and as the key of the forum id extra read
            // above.
            KEY_FUNS -> {
                mode = KEY_FUNS

                requestData(false, 2)

                initToolbar(true, "点赞用户列表")

                initFunsList()
                initFunsEvent()
            }

            KEY_ORG_TEAM -> {
                team.clear()

                val team_json = intent.getStringExtra(KEY_ORG_TEAM)
                // The anonymous TypeToken keeps the element type, so Gson builds SeniorityData
                // objects rather than generic maps.
                team.addAll(Gson().fromJson(team_json, object : TypeToken<MutableList<SeniorityData>>() {}.type))

                initToolbar(true, "关联组织的团")

                initTeamList()
                initTeamEvent()

                // This mode makes no request, so the adapter is filled here, right after
                // initTeamList created it.
                mTeamAdapter.refreshData(team)
                mTeamAdapter.notifyDataSetChanged()
            }
        }
    }

    private fun initFunsList() {
        uberlist.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        mFunsAdapter = RecyclerAdapter(this, { _adapter, parent, _ ->

            object : RecyclerHolder<User>(_adapter.getView(R.layout.item_uber_person_list, parent)) {
                // Unlike the team and admin rows, fan rows keep uberJob visible, show the
                // profession and industry, and recolour the job text.
                override fun setData(view: View, data: User, position: Int) {
                    view.apply {
                        uberJob.text = data.profession_name

                        industry.text = data.industry_name

                        uberJob.setTextColor(this@OrgListActivity.resources.getColor(R.color.ddcooc))

                        added.gone()

                        uberAvatar.loadUrl(data.pic, placeholder = R.mipmap.icon_default_avatar)

                        uberName.text = data.name
                    }
                }
            }
        })

        uberlist.adapter = mFunsAdapter
    }

    private fun initFunsEvent() {
        // A null user_id opens the user center with id 0.
        mFunsAdapter.setOnItemClick { _, position ->
            UserCenterActivity.startActivity(this, mFunsAdapter.dataList[position].user_id ?: 0)
        }
    }

    private fun logFuns() {
    }

    private fun initTeamEvent() {
        // Passes the team's tid as the session id and its id as the team id.
        mTeamAdapter.setOnItemClick { _, position ->
            startTeamInfoActivity(sessionId = (mTeamAdapter.dataList[position].tid),teamId = (mTeamAdapter.dataList[position].id))
        }
    }

    private fun initOrgEvent() {
        mAdapter.setOnItemClick { _, position ->
            UserCenterActivity.startActivity(this, mAdapter.dataList[position].user_id ?: 0)
        }
    }

    private fun initTeamList() {
        uberlist.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        mTeamAdapter = RecyclerAdapter(this, { _adapter, parent, _ ->

            object : RecyclerHolder<SeniorityData>(_adapter.getView(R.layout.item_uber_person_list, parent)) {
                override fun setData(view: View, data: SeniorityData, position: Int) {
                    view.apply {
                        uberJob.gone()

                        added.gone()

                        uberAvatar.loadUrl(data.pic, placeholder = R.mipmap.icon_default_avatar)

                        uberName.text = data.name
                    }
                }
            }
        })

        uberlist.adapter = mTeamAdapter
    }

    private fun initOrgList() {
        uberlist.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        mAdapter = RecyclerAdapter(this, { _adapter, parent, _ ->

            object : RecyclerHolder<ContactItem>(_adapter.getView(R.layout.item_uber_person_list, parent)) {
                override fun setData(view: View, data: ContactItem, position: Int) {
                    view.apply {
                        uberJob.gone()

                        added.gone()

                        uberAvatar.loadUrl(data.user_pic, placeholder = R.mipmap.icon_default_avatar)

                        uberName.text = data.user_name
                    }
                }
            }
        })

        uberlist.adapter = mAdapter
    }

    // Runs only from requestData's success path. In KEY_ADMIN the org's numbers fill the admin
    // list, and in KEY_RELATION its team entries fill the team list. A null sub-list adds nothing,
    // but the adapter is still refreshed.
    internal fun loadData() {
        when (mode) {
            KEY_ADMIN -> {
                // mOrgInfo is non-null here because requestData calls this only after checking it.
                mOrgInfo!!.numbers?.let { adminUser.addAll(it) }
                mAdapter.refreshData(adminUser)
                mAdapter.notifyDataSetChanged()
            }

            KEY_RELATION -> {
                mOrgInfo!!.team?.let { team.addAll(it) }
                mTeamAdapter.refreshData(team)
                mTeamAdapter.notifyDataSetChanged()
            }

            KEY_FUNS -> {
                // Reads mPraise, which only the type 2 response sets.
                mPraise.data?.let { funsUser.addAll(it) }
                mFunsAdapter.refreshData(funsUser)
                mFunsAdapter.notifyDataSetChanged()
            }
        }
    }

    // type 1 loads the organization detail, type 2 loads the users who liked the forum post
    private fun requestData(update: Boolean, type: Int) {
        showProgress()

        // Types 1 and 2 are the only ones handled; each path hides the progress shown above before
        // reporting.
        if (type == 1) {
            UberApi.instance.create(ContactService::class.java).getOrgDetail(mOrgId).execute {
                onNext {
                    hideProgress()
                    if (it.isOk) {
                        mOrgInfo = it.data

                        // A successful response can still carry no data; that case is shown as an
                        // error and never reaches loadData.
                        if (mOrgInfo == null) {
                            showError("", "获取组织信息出错")
                        } else {
                            loadData()

                            println("获取数据:" + mOrgInfo?.toJson())
                        }
                    } else {
                        // For a failed response, the message from the server is shown as it is.
                        showError("", it.msg)
                    }
                }

                onError {
                    hideProgress()

                    showError("", it.message)
                }
            }
        } else if (type == 2) {
            // If the response is not ok, the progress is hidden and nothing else happens: no error
            // is shown and loadData is not called.
            if (forum_id != 0) { UberApi.instance.create(DynamicService::class.java).getLikeUserFunsList(forum_id, 100, 1).execute(this@OrgListActivity) {
                onNext {
                    hideProgress()
                    if (it.isOk) {
                        // The data is asserted non-null here, so an ok response without data
                        // throws at this line.
                        mPraise = it.data!!
                        loadData()
                    }
                }

                onError {
                    hideProgress()
                    showError(null, "点赞列表加载失败")
                }
            }
            } else {
                // Without a forum id no request is sent; the same failure message as for a network
                // error is shown.
                hideProgress()

                showError(null, "点赞列表加载失败")
            }
        }
    }

    companion object {
        /**
         * Intent keys and mode values. KEY_ORG_TEAM also keys the team JSON extra, and KEY_FUNS
         * also keys the forum id.
         */
        const val KEY_MODE: String = "KEY_MODE"

        const val KEY_RELATION: String = "KEY_RELATION"

        const val KEY_ADMIN: String = "KEY_ADMIN"

        const val KEY_ORG_TEAM = "KEY_ORG_TEAM"

        const val KEY_FUNS = "KEY_FUNS"

        /**
         * Key of the int extra holding the organization id passed to getOrgDetail; it reads as 0
         * when absent.
         */
        const val KEY_ORG_ID = "org_id"
    }
}
