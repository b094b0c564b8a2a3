/*
 * Shows one organization's details and lets the user edit its logo, name, introduction and open
 * switch, and manage its admins and related organizations. requestData fetches the detail into
 * mOrgInfo, then loadData binds it to the views and wires the click handlers. Each list is copied
 * into an adapter by updateAdmin or updateOrg, which append an add tile (cell_type 1) and, when
 * the list is non-empty, a delete tile (cell_type 2). Those tiles open picker screens for a
 * result; onActivityResult parses the returned JSON and calls the matching invite or remove
 * request, which then refreshes the lists.
 */
package com.milavex.module.message.im

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.input
import com.afollestad.materialdialogs.list.listItems
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lxj.androidktx.core.toJson
import com.qingmei2.rximagepicker.core.RxImagePicker
import com.qingmei2.rximagepicker_extension.MimeType
import com.qingmei2.rximagepicker_extension.engine.ImageEngine
import com.qingmei2.rximagepicker_extension_wechat.WechatConfigrationBuilder
import com.uber.baselibrary.common.BaseActivity
import com.uber.baselibrary.common.ImagePicker
import com.uber.baselibrary.common.UberGlideEngine
import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.util.SetStatusBarColor
import com.uber.baselibrary.widget.RecyclerAdapter
import com.milavex.R
import com.milavex.bean.plaza.OrgInfo
import com.milavex.bean.plaza.SeniorityData
import com.milavex.http.UberApi
import com.milavex.http.service.ContactService
import com.milavex.module.dynamic.userCenter.UserCenterActivity
import com.milavex.module.friend.ChooseGroupListActivity
import com.milavex.module.friend.FriendListActivity
import com.milavex.module.friend.entity.ContactItem
import com.milavex.widget.SwitchView
import kotlinx.android.synthetic.main.activity_org_info.*
import java.util.ArrayList

class OrgInfoActivity: BaseActivity(), View.OnClickListener {
    /**
     * Read from the KEY_ORG_ID extra and defaults to 0 when absent; every request in this class
     * sends it as the organization id.
     */
    private var mOrgId = 0
    /**
     * Null until the first getOrgDetail response arrives; loadData and the admin_number and
     * org_number handlers dereference it with !!, so they depend on that response having been
     * stored.
     */
    var mOrgInfo : OrgInfo? = null
    /**
     * Real admins only, without the add/delete tiles; it is replaced wholesale by the invite
     * picker's result before inviteUser runs.
     */
    val mAdminList = ArrayList<ContactItem>()
    internal lateinit var mAdminAdapter: RecyclerAdapter<ContactItem>
    internal lateinit var mOrgAdapter: RecyclerAdapter<SeniorityData>
    /**
     * Related organizations only; the adapter's dataList holds these plus the trailing add/delete
     * tiles.
     */
    private val mOrgList = ArrayList<SeniorityData>()
    private var mOrgNumber : TextView? = null

    companion object {
        /**
         * Extra key shared with OrgListActivity, which receives the same id under it.
         */
        const val KEY_ORG_ID = "org_id"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_org_info)
        SetStatusBarColor(this, R.color.white)
        // A missing extra gives 0.
        mOrgId = intent.getIntExtra(KEY_ORG_ID, 0)
        toolbar_back.setOnClickListener {
            finish()
        }

        // Both adapters are lateinit and must exist before requestData, because its callback
        // reaches updateAdmin and updateOrg through loadData.
        initAdminRecycleView()
        initGroupRecycleView()
        // false means the whole screen is bound via loadData, not just the related-organization
        // row.
        requestData(false)
        open_switch.setOnStateChangedListener(object : SwitchView.OnStateChangedListener {
            override fun toggleToOn(view: SwitchView) {
                // Both directions send the opposite of the stored value: is_open 2 sends "1", any
                // other value (including a null mOrgInfo) sends "2". updateDetail stores it in
                // mOrgInfo only after the server accepts it.
                var status = if (mOrgInfo != null && mOrgInfo!!.is_open == 2) 1 else 2
                updateDetail(4, status.toString())
            }

            override fun toggleToOff(view: SwitchView) {
                var status = if (mOrgInfo != null && mOrgInfo!!.is_open == 2) 1 else 2
                updateDetail(4, status.toString())
            }
        })
    }


    /**
     * Binds the fetched detail to every view and (re)registers the click handlers. It needs
     * mOrgInfo to be non-null, since updateSwitch reads it with !!.
     */
    fun loadData() {
        Glide.with(this)
            .load(mOrgInfo?.pic).apply(RequestOptions().error(R.drawable.invalid_name2))
            .into(org_logo)
        org_logo.setOnClickListener(this)
        org_name.text = mOrgInfo?.name
        org_name.setOnClickListener(this)
        org_introduction.text = mOrgInfo?.info
        teamIntroductionLayout.setOnClickListener(this)
        mAdminList.clear()
        // A null admin list from the server becomes an empty list, so only the add tile is shown.
        mAdminList.addAll(mOrgInfo?.numbers ?: ArrayList<ContactItem>())
        updateAdmin()
        // The position indexes the adapter's dataList, which includes the trailing tiles, so the
        // tile type is read from there rather than from mAdminList.
        mAdminAdapter.setOnItemClick { _, position ->
            if (mAdminAdapter.dataList[position].cell_type == 1) {
                // Add tile: the current admins are passed as send_data so the picker knows who is
                // already chosen; mode 1 with request code 2 routes the result to the invite
                // branch.
                val intent = Intent(this@OrgInfoActivity, FriendListActivity::class.java).apply {
                    putExtra("send_data", mAdminList.toJson())
                    putExtra("mode", 1)
                }
                startActivityForResult(intent, 2)
            } else if (mAdminAdapter.dataList[position].cell_type == 2) {
                // Delete tile: mode 4 with request code 1 routes the chosen users to removeAdmin.
                val intent = Intent(this@OrgInfoActivity, FriendListActivity::class.java).apply {
                    putExtra("send_data", mAdminList.toJson())
                    putExtra("mode", 4)
                }
                startActivityForResult(intent, 1)
            } else {
                // A regular admin cell opens that user's profile; a missing user_id is sent as 0.
                UserCenterActivity.startActivity(this@OrgInfoActivity, mAdminAdapter.dataList[position].user_id?:0)
            }
        }


        // Refreshes the related-organization row from mOrgInfo before its click handler is set.
        updateOrg()
        mOrgAdapter.setOnItemClick { view, position ->
            if (mOrgAdapter.dataList[position].cell_type == 1) {
                // Add tile for related organizations: mode 1 with request code 3 leads to
                // inviteTeam.
                val intent = Intent(this@OrgInfoActivity, ChooseGroupListActivity::class.java).apply {
                    putExtra("send_data", mOrgList.toJson())
                    putExtra("mode", 1)
                }
                startActivityForResult(intent, 3)
            } else if (mOrgAdapter.dataList[position].cell_type == 2) {
                val intent = Intent(this@OrgInfoActivity, ChooseGroupListActivity::class.java).apply {
                    putExtra("send_data", mOrgList.toJson())
                    putExtra("mode", 4)
                }
                // Delete tile: mode 4 with request code 4 leads to removeTeam.
                startActivityForResult(intent, 4)
            } else {
                // A regular organization cell passes both its tid and its id to the team info
                // screen.
                this@OrgInfoActivity.startTeamInfoActivity(
                    sessionId = mOrgAdapter.dataList[position].tid,
                    teamId = mOrgAdapter.dataList[position].id
                )
            }
        }

        updateSwitch(mOrgInfo!!.is_open)

        // Opens the admin list screen only when the server returned at least one admin, and closes
        // this screen afterwards; org_number below keeps this screen open.
        admin_number.setOnClickListener {
            if (mOrgInfo!!.numbers?.isNotEmpty() == true) {
                startActivity(Intent(this, OrgListActivity::class.java).apply {
                    putExtra("KEY_MODE", "KEY_ADMIN")
                    putExtra(KEY_ORG_ID, mOrgId)
                })
                finish()
            } else {
                showSuccess(msg = "不存在关联管理员组织")
            }
        }

        org_number.setOnClickListener {
            if (mOrgInfo!!.team?.isNotEmpty() == true) {
                startActivity(Intent(this, OrgListActivity::class.java).apply {
                    putExtra("KEY_MODE", "KEY_RELATION")
                    putExtra(KEY_ORG_ID, mOrgId)
                })
            } else {
                showSuccess(msg = "不存在关联组织")
            }
        }
    }

    /**
     * Rebuilds the admin row from mAdminList. Example: 2 admins give 4 cells (admin, admin, add,
     * delete) and the label "2人"; 0 admins give just the add cell.
     */
    fun updateAdmin() {
        mAdminAdapter.dataList.clear()
        mAdminAdapter.dataList.addAll(mAdminList)
        val defaultAddItem = ContactItem()
        defaultAddItem.cell_type = 1
        mAdminAdapter.dataList.add(defaultAddItem)

        if (mAdminList.size > 0) {
            val deleteItem = ContactItem()
            deleteItem.cell_type = 2
            mAdminAdapter.dataList.add(deleteItem)
        }
        mAdminAdapter.notifyDataSetChanged()

        admin_number.text = "${mAdminList.size}人"
    }

    /**
     * Same layout rule as updateAdmin, but it reloads mOrgList from mOrgInfo.team first, so it
     * reflects the latest fetched detail.
     */
    fun updateOrg() {
        // 移除之前的关联组织
        mOrgList.clear()
        mOrgList.addAll(mOrgInfo?.team ?: ArrayList<SeniorityData>())
        mOrgAdapter.dataList.clear()
        mOrgAdapter.dataList.addAll(mOrgList)
        val defaultAddItem = SeniorityData()
        defaultAddItem.cell_type = 1
        mOrgAdapter.dataList.add(defaultAddItem)

        if (mOrgList.size > 0) {
            val deleteItem = SeniorityData()
            deleteItem.cell_type = 2
            mOrgAdapter.dataList.add(deleteItem)
        }
        mOrgAdapter.notifyDataSetChanged()
        org_number.text = "${mOrgList.size}个"
    }
    /**
     * Maps is_open 1 to on and 2 to off; any other value leaves the switch as it is and only logs.
     */
    fun updateSwitch(is_open: Int) {
        if (is_open == 1) {
            open_switch.setOpened(true)
        } else if (is_open == 2) {
            open_switch.setOpened(false)
        } else {
            Log.e("OrgInfoActivity", "mOrgInfo == null || is_open 错误")
        }
    }

    /**
     * Shows progress until the detail arrives. The response replaces mOrgInfo; updateOrg=true only
     * refreshes the related-organization row, so the invite and remove flows do not rebind the
     * whole screen.
     */
    fun requestData(updateOrg : Boolean) {
        showProgress()
        UberApi.getInstance().create(ContactService::class.java)
            .getOrgDetail(mOrgId)
            .execute(null, RequestDataSubscriber(this, updateOrg))
    }

    private fun initGroupRecycleView() {
        org_list.layoutManager = LinearLayoutManager(this,
            LinearLayoutManager.HORIZONTAL, false)
        mOrgAdapter = RecyclerAdapter(
            this,
            GroupHolderFactory(this)
        )
        org_list.adapter = mOrgAdapter
    }

    /**
     * Both rows scroll horizontally and take their cell layouts from renderer functions defined
     * elsewhere in the package.
     */
    private fun initAdminRecycleView() {
        admin_list.layoutManager = LinearLayoutManager(this,
            LinearLayoutManager.HORIZONTAL, false)
        mAdminAdapter = RecyclerAdapter(
            this,
            AdminHolderFactory(this)
        )
        admin_list.adapter = mAdminAdapter
    }


    /**
     * The logo offers an album or camera choice, while name and introduction open a text input.
     * Each submit goes through updateDetail with a type matching that field.
     */
    override fun onClick(v: View?) {
        when {
            v?.id == R.id.org_logo -> {
                MaterialDialog(this).show {
                    title(text = "选择照片")
                    listItems(R.array.album_selection) { dialog, index, text ->
                        CameraChoiceListener(this@OrgInfoActivity).invoke(dialog, index, text.toString())
                    }
                }
            }
            v?.id == R.id.org_name -> {
                MaterialDialog(this).show {
                    input(hint = "请输入关联组织名称") { materialDialog, charSequence ->
                        materialDialog.dismiss()
                        // Type 1 is the name. The view is changed only after the server accepts
                        // it.
                        updateDetail(1, charSequence.toString())
                    }
                    positiveButton(text = "确定")
                    negativeButton(text = "取消")
                }
            }
            v?.id == R.id.teamIntroductionLayout -> {
                MaterialDialog(this).show {
                    input(hint = "请输入关联组织简介") { materialDialog, charSequence ->
                        materialDialog.dismiss()
                        // Type 3 is the introduction.
                        updateDetail(3, charSequence.toString())
                    }
                    positiveButton(text = "确定")
                    negativeButton(text = "取消")
                }
            }
        }
    }

    /**
     * type 0 opens the gallery with a single-image picker spec in a 4-column grid; any other value
     * opens the camera. The chosen image is handed to takePictureConsumer.
     */
    @SuppressLint("AutoDispose", "CheckResult")
    fun takePicture(type: Int) {
        val spec = WechatConfigrationBuilder(MimeType.ofImage(), false)
            .imageEngine(UberGlideEngine() as ImageEngine)
            .maxSelectable(1)
            .countable(true)
            .spanCount(4)
            .build()
        (RxImagePicker.create(ImagePicker::class.java)
            .run { if (type == 0) openGallery(this@OrgInfoActivity, spec) else openCamera(this@OrgInfoActivity); })
            .subscribe(PicturePickConsumer<Any>(this), { })
    }

    /**
     * Updates one field, chosen by type: 1 name, 2 picture, 3 introduction, 4 open state. The
     * content goes into the argument matching its type and the rest are null. The local view or
     * value changes only in the success callback.
     */
    fun updateDetail (type : Int, content : String) {
        showProgress()
        UberApi.getInstance().create(ContactService::class.java)
            .updateOrgDetail(mOrgId,
                type,
                if (type == 2) content else null,
                if (type == 1) content else null,
                if (type == 3) content else null,
                if (type == 4) content.toInt() else null)
            .execute(null, UpdateDetailSubscriber(this, type, content))
    }

    /**
     * Request codes come from loadData: 2 invite admins, 3 invite organizations, 4 remove
     * organizations, 1 remove admins. Each branch acts only on RESULT_OK with a non-null ret_data
     * JSON list.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            // 邀请管理员
            val ret = data?.getStringExtra("ret_data")
            if (ret != null) {
                try {
                    // The returned list is the full new selection, so it replaces mAdminList
                    // before inviteUser sends every id in it.
                    val retList = Gson().fromJson<MutableList<ContactItem>>(ret, object : TypeToken<List<ContactItem>>() {}.type)
                    mAdminList.clear()
                    mAdminList.addAll(retList)
                    inviteUser()
                } catch (e : Exception) {}
            }
        } else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            // 邀请球队
            val ret = data?.getStringExtra("ret_data")
            if (ret != null) {
                try {
                    val retList = Gson().fromJson<MutableList<SeniorityData>>(ret, object : TypeToken<List<SeniorityData>>() {}.type)
                    mOrgList.clear()
                    mOrgList.addAll(retList)
                    inviteTeam()
                } catch (e : Exception) {}
            }
        } else if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            // 删除球队
            val ret = data?.getStringExtra("ret_data")
            if (ret != null) {
                try {
                    val retList = Gson().fromJson<MutableList<SeniorityData>>(ret, object : TypeToken<List<SeniorityData>>() {}.type)
                    // Only the selected organizations are sent for removal; mOrgList is left alone
                    // because removeTeam refetches afterwards.
                    removeTeam(retList)
                } catch (e : Exception) {}
            }
        } else if ((requestCode == 1 && resultCode == Activity.RESULT_OK)) {
            // 删除管理员
            var ret = data?.getStringExtra("ret_data")
            if (ret != null) {
                try {
                    val retList = Gson().fromJson<MutableList<ContactItem>>(ret,object : TypeToken<List<ContactItem>>() {}.type)
                    removeAdmin(retList)
                } catch (e : Exception) {}
            }
        }
    }

    /**
     * Sends the selected user ids and, after success, drops those admins from mAdminList locally
     * without refetching.
     */
    private fun removeAdmin(retList : MutableList<ContactItem>) {
        val userList = retList.map { it.user_id }
        var user_ids = userList.toJson()
        // The JSON array text loses its brackets, so ids [3,7] are sent as "3,7".
        user_ids = user_ids.replace("[", "").replace("]", "")
        showProgress()
        UberApi.getInstance().create(ContactService::class.java)
            .removeUser(mOrgId, user_ids)
            .execute(null, RemoveAdminSubscriber(this, retList))
    }

    /**
     * Sends the selected organization ids as a bracket-free comma list and then calls
     * requestData(true), rebuilding the row from the server's team list.
     */
    private fun removeTeam(retList : MutableList<SeniorityData>) {
        val userList = retList.map { it.id }
        var tids = userList.toJson()
        tids = tids.replace("[", "").replace("]", "")
        showProgress()
        UberApi.getInstance().create(ContactService::class.java)
            .removeTeam(mOrgId, tids)
            .execute(null, RemoveTeamSubscriber(this))
    }

    /**
     * Sends every id in mOrgList, which onActivityResult has just replaced with the picker's
     * selection, and then reloads the related-organization row from the server.
     */
    private fun inviteTeam() {
        val userList = mOrgList.map { it.id }
        var ids = userList.toJson()
        ids = ids.replace("[", "").replace("]", "")
        showProgress()
        UberApi.getInstance().create(ContactService::class.java)
            .inviteTeam(mOrgId, ids)
            .execute(null, InviteTeamSubscriber(this))
    }

    /**
     * Sends every user_id in mAdminList, which onActivityResult has just replaced with the
     * picker's selection.
     */
    private fun inviteUser() {
        val userList = mAdminList.map { it.user_id }
        var user_ids = userList.toJson()
        user_ids = user_ids.replace("[", "").replace("]", "")
        showProgress()
        UberApi.getInstance().create(ContactService::class.java)
            .inviteUser(mOrgId, user_ids)
            .execute(null, InviteUserSubscriber(this))
    }
}
