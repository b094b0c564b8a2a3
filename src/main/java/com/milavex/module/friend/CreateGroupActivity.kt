/*
 * Drives a form screen that builds one of three kinds of group, chosen by the integer extra
 * create_group_type read in onCreate. initView shows, hides and relabels rows for type 1, 3 or 4.
 * Clicks on rows open picker activities, and onActivityResult copies their JSON results into the
 * selection lists and adapters. The image pickers upload the icon and certificate to OSS and keep
 * their URLs, and the switch sets isOpenTeam. The create button checks the fields for the current
 * type, sends one ContactService request, and its reply handler finishes the activity on success.
 */
package com.milavex.module.friend

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lxj.androidktx.core.gone
import com.lxj.androidktx.core.toJson
import com.lxj.androidktx.core.visible
import com.qingmei2.rximagepicker.core.RxImagePicker
import com.qingmei2.rximagepicker_extension.MimeType
import com.qingmei2.rximagepicker_extension_wechat.WechatConfigrationBuilder
import com.uber.baselibrary.common.BaseActivity
import com.uber.baselibrary.common.ImagePicker
import com.uber.baselibrary.common.UberGlideEngine
import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.util.SetStatusBarColor
import com.uber.baselibrary.widget.RecyclerAdapter
import com.milavex.R
import com.milavex.bean.plaza.SeniorityData
import com.milavex.http.UberApi
import com.milavex.http.service.ContactService
import com.milavex.module.friend.entity.ContactItem
import com.milavex.module.friend.entity.GroupListItem
import com.milavex.widget.SwitchView

import de.hdodenhof.circleimageview.CircleImageView

class CreateGroupActivity : BaseActivity(), View.OnClickListener {
    private lateinit var mBack: ImageView
    private lateinit var mCreate: TextView
    internal lateinit var mGroupIcon: CircleImageView
    private lateinit var mGroupName: EditText
    private lateinit var mMemberCount: EditText
    private lateinit var mGroupNameLayout: RelativeLayout
    private lateinit var mGroupMemberLayout: RelativeLayout
    private lateinit var mGroupLimitLayout: RelativeLayout
    private lateinit var mGroupUpdateLayout: RelativeLayout
    private lateinit var mInfo: EditText
    /**
     * Holds the value of create_group_type, default 1. It chooses the layout branch in initView
     * and the create call in onClick. Any value other than 1, 3 or 4 keeps the default layout, and
     * the create button then does nothing.
     */
    private var mGroupType = 1
    private lateinit var mMemberList: RecyclerView
    private lateinit var mGroupList: RecyclerView
    /**
     * Holds the members returned under request code 2. Each result replaces the whole list, and
     * the current list is sent back out as send_data when the member picker opens again.
     */
    private var mSelectList: MutableList<ContactItem> = mutableListOf()
    /**
     * Holds the groups returned under request code 3, with the same replace-on-result and
     * send_data rules as mSelectList.
     */
    private var mSelectGroupList: MutableList<SeniorityData> = mutableListOf()
    /**
     * Holds the OSS URL of the uploaded icon. It stays null until an upload finishes, and the
     * create calls send "" in its place.
     */
    internal var mGroupIconPath: String? = null
    internal lateinit var mAdapter: RecyclerAdapter<ContactItem>
    private lateinit var mGroupAdapter: RecyclerAdapter<SeniorityData>


    private lateinit var mRegimentName:RelativeLayout
    private lateinit var mRegimentInfo:TextView
    private lateinit var mNameTag:TextView
    private lateinit var mTitleTag:TextView
    private lateinit var mTeamTag:TextView
    /**
     * The switch callbacks set this to 1 when turned on and 2 when turned off, and it starts at 2.
     * It is passed as the open flag to createAssTeam and createOrg.
     */
    private var isOpenTeam:Int? = 2
    /**
     * Only the ll_group_update picker sets this. createAssTeam receives it as is, so it can still
     * be null.
     */
    internal var mCertificate:String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_group)
        SetStatusBarColor(this, R.color.white)
        // This must be read before initView, because the when block there branches on it.
        mGroupType = intent.getIntExtra("create_group_type", 1)
        initView()
        initRecycleView()
        // Both adapters are lateinit, and onActivityResult writes to them, so they must exist
        // before any picker result comes back.
        initGroupRecycleView()
    }

    private fun initGroupRecycleView() {
        mGroupList = findViewById(R.id.tuan_list)
        mGroupList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // Rows come from GroupItemHolderFactory and have no click, so this horizontal list only
        // shows the chosen groups.
        mGroupAdapter = RecyclerAdapter(this, GroupItemHolderFactory(this))
        mGroupList.adapter = mGroupAdapter
    }

    private fun initView() {
        mBack = findViewById(R.id.contact_back)
        mBack.setOnClickListener(this)
        mCreate = findViewById(R.id.create_group)
        mCreate.setOnClickListener(this)
        mGroupNameLayout = findViewById(R.id.ll_group_name)
        mGroupNameLayout.setOnClickListener(this)
        mGroupMemberLayout = findViewById(R.id.ll_group_member)
        mGroupMemberLayout.setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.ll_tuan_list).setOnClickListener(this)
        mGroupLimitLayout = findViewById(R.id.ll_grouplimit)
        mGroupIcon = findViewById(R.id.group_icon)
        mGroupIcon.setOnClickListener(this)
        mGroupName = findViewById(R.id.group_name)
        mMemberCount = findViewById(R.id.group_member_count)
        mGroupUpdateLayout = findViewById(R.id.ll_group_update)
        mGroupUpdateLayout.setOnClickListener(this)
        mNameTag = findViewById(R.id.name_tag)
        mTitleTag = findViewById(R.id.title_tag)
        mTeamTag = findViewById(R.id.team_tag)

        mRegimentName = findViewById(R.id.rl_group_regiment)
        mInfo = findViewById(R.id.group_info)
        mRegimentName.setOnClickListener(this)

        mRegimentInfo = findViewById(R.id.regiment_info)

        // Type 1 hides the certificate and open rows. Type 3 relabels the form for a team chat and
        // shows the nature, group-list and open rows. Type 4 relabels it for an organization and
        // hides the member and limit rows.
        when (mGroupType) {
            1 -> {
                mGroupName.hint = "请输入或选择团名称"
                mGroupUpdateLayout.gone()
                val layout = findViewById<RelativeLayout>(R.id.ll_group_open)
                layout.gone()
            }
            3 -> {
                mGroupUpdateLayout.visible()
                findViewById<TextView>(R.id.title).text = "新建团聊"
                mNameTag.text = "团聊名称"
                mTitleTag.text = "团聊介绍"
                mTeamTag.text = "团成员"
                mGroupLimitLayout.visibility = View.GONE

                mGroupName.hint = "请输入团名称"
                mRegimentName.visibility = View.VISIBLE
                val layout = findViewById<RelativeLayout>(R.id.ll_tuan_list)
                layout.visibility = View.VISIBLE
                val layout1 = findViewById<RelativeLayout>(R.id.ll_group_open)
                layout1.visible()
            }
            4 ->{
                mGroupUpdateLayout.gone()
                findViewById<TextView>(R.id.title).text = "创建关联组织"
                mNameTag.text = "组织名称"
                mTitleTag.text = "组织介绍"
                val view16 = findViewById<TextView>(R.id.open_tag)
                view16.text = "公开关联组织"
                mGroupMemberLayout.visibility = View.GONE
                mGroupLimitLayout.visibility = View.GONE
                val layout = findViewById <RelativeLayout>(R.id.ll_group_open)
                layout.visible()
                val layout1 = findViewById<RelativeLayout>(R.id.ll_tuan_list)
                layout1.visibility = View.VISIBLE

                mCreate.text = "创建关联组织"
            }
        }

        findViewById<SwitchView>(R.id.open_switch).setOnStateChangedListener(null)
        // Each callback saves the flag and also sets the switch's shown state itself.
        findViewById<SwitchView>(R.id.open_switch).setOnStateChangedListener(object : SwitchView.OnStateChangedListener {
            override fun toggleToOn(view: SwitchView) {
                isOpenTeam = 1
                view.setOpened(true)
            }

            override fun toggleToOff(view: SwitchView) {
                isOpenTeam = 2
                view.setOpened(false)
            }
        })
    }

    /**
     * Shows the album_selection items. takePicture treats index 0 as the gallery and any other
     * index as the camera.
     */
    private fun choosePic() {
        val dialog = MaterialDialog(this)
        dialog.title(text = "选择照片")
        dialog.listItems(R.array.album_selection) { _, index, _ ->
            takePicture(index)
        }
        dialog.show()
    }

    @SuppressLint("AutoDispose", "CheckResult")
    internal fun takePicture(type: Int) {
        // Builds the gallery settings: images only, one selection, a 4-column grid. Only the
        // gallery branch uses this, and openCamera is called without it.
        val configration = WechatConfigrationBuilder(MimeType.ofImage(), false)
                .imageEngine(UberGlideEngine())
                .maxSelectable(1)
                .countable(true)
                .spanCount(4)
                .build()
        val rxImagePicker = RxImagePicker.create(ImagePicker::class.java)
        if (type == 0) {
            // TakePictureConsumer uploads the image to OSS, keeps its URL for the create call and
            // shows it in the round icon view.
            rxImagePicker.openGallery(this, configration).subscribe(TakePictureConsumer(this), { })
        } else {
            rxImagePicker.openCamera(this).subscribe(TakePictureConsumer(this), { })
        }
    }

    private fun initRecycleView() {
        mMemberList = findViewById(R.id.member_list)
        mMemberList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        mAdapter = RecyclerAdapter(this, ContactItemHolderFactory(this))
        mMemberList.adapter = mAdapter
    }

    /**
     * Request codes match the launches in onClick: 1 is the name picker, 2 the member picker, 3
     * the group-list picker. Results are used only with RESULT_OK and a non-null ret_data extra.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        var ret_data: String? = null
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                ret_data = data.getStringExtra("ret_data")
            }
            if (ret_data != null) {
                try {
                    mSelectList.clear()
                    // The parsed list replaces the old selection. The adapter's own list is then
                    // refilled from it, so the two stay equal.
                    mSelectList.addAll(Gson().fromJson<MutableList<ContactItem>>(ret_data, object : TypeToken<MutableList<ContactItem>>() {}.type))
                    mAdapter.dataList.clear()
                    mAdapter.dataList.addAll(mSelectList)
                    mAdapter.notifyDataSetChanged()
                } catch (e: Exception) {
                }
            }
        } else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                ret_data = data.getStringExtra("ret_data")
            }
            if (ret_data != null) {
                try {
                    val list: List<GroupListItem> = Gson().fromJson(ret_data, object : TypeToken<List<GroupListItem>>() {}.type)
                    // Only the first returned item's name is copied, into an EditText the user can
                    // still edit.
                    mGroupName.setText(list[0].name)
                } catch (e: Exception) {
                }
            }
        }else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                ret_data = data.getStringExtra("ret_data")
            }
            if (ret_data != null) {
                try {
                    mSelectGroupList.clear()
                    mSelectGroupList.addAll(Gson().fromJson<MutableList<SeniorityData>>(ret_data, object : TypeToken<MutableList<SeniorityData>>() {}.type))
                    mGroupAdapter.dataList.clear()
                    mGroupAdapter.dataList.addAll(mSelectGroupList)
                    mGroupAdapter.notifyDataSetChanged()
                } catch (e: Exception) {
                }
            }
        }
    }

    override fun onClick(v: View?) {
        // A null view gives a null id, so no branch matches.
        when (v?.id) {
            R.id.contact_back -> finish()
            R.id.ll_group_name -> {
                // Only type 1 opens a name picker. For other types, tapping the row does nothing
                // and the name is typed by hand.
                if (mGroupType == 1) {
                    val intent = Intent(this, GroupTypeSelectActivity::class.java)
                    intent.putExtra("select_type", 0)
                    intent.putExtra("title", "团名称")
                    startActivityForResult(intent, 1)
                }
            }
            R.id.ll_group_member -> {
                val intent = Intent(this, FriendListActivity::class.java)
                // Sends the current selection as JSON. The reply comes back through
                // onActivityResult with request code 2.
                intent.putExtra("send_data", mSelectList.toJson())
                intent.putExtra("mode", 0)
                startActivityForResult(intent, 2)
            }
            R.id.ll_tuan_list -> {
                val intent = Intent(this, ChooseGroupListActivity::class.java)
                intent.putExtra("send_data", mSelectGroupList.toJson())
                intent.putExtra("mode", 0)
                startActivityForResult(intent, 3)
            }
            R.id.ll_group_update -> {
                chooseCre()
            }
            R.id.group_icon -> {
                choosePic()
            }
            R.id.create_group ->
                if (mGroupType == 1) {
                    createUber()
                } else if(mGroupType == 3){
                    createCooperate()
                }else if(mGroupType == 4){
                    createOrg()
                }
            R.id.rl_group_regiment -> {
                showList(v)
            }
        }
    }

    /**
     * Works like choosePic, but the picked image becomes mCertificate and no preview is shown.
     */
    private fun chooseCre() {
        val dialog = MaterialDialog(this)
        dialog.title(text = "选择照片")
        dialog.listItems(R.array.album_selection) { _, index, _ ->
            takecrePicture(index)
        }
        dialog.show()
    }

    @SuppressLint("AutoDispose", "CheckResult")
    internal fun takecrePicture(type: Int) {
        val configration = WechatConfigrationBuilder(MimeType.ofImage(), false)
                .imageEngine(UberGlideEngine())
                .maxSelectable(1)
                .countable(true)
                .spanCount(4)
                .build()
        val rxImagePicker = RxImagePicker.create(ImagePicker::class.java)
        if (type == 0) {
            rxImagePicker.openGallery(this, configration).subscribe(CertificateConsumer(this), { })
        } else {
            rxImagePicker.openCamera(this).subscribe(CertificateConsumer(this), { })
        }
    }

    /**
     * The row text comes from the regiment_operation array. The chosen item's text is written into
     * mRegimentInfo, which createCooperate requires and sends.
     */
    fun showList(view: View?) {
        val items = resources.getStringArray(R.array.regiment_operation)
        val builder = AlertDialog.Builder(this)
        builder.setTitle("团性质")
        builder.setItems(items) { di, i ->
            mRegimentInfo.text = items[i]
        }
        builder.create()
        builder.show()
    }

    /**
     * Checks name, member limit and intro in that order. The first empty field shows its message
     * and stops. The member list may be empty.
     */
    private fun createUber() {
        if (mGroupName.text.toString().isEmpty()) {
            showError("", "请输入团名字")
            return
        }
        if (mMemberCount.text.toString().isEmpty()) {
            showError("", "请输入团人数上限")
            return
        }
        if(mInfo.text.toString().isEmpty()){
            showError("", "请输入团介绍")
            return
        }
        showProgress()
        // The ids are sent as a comma-separated list, so the JSON array brackets are stripped
        var uids = mSelectList.map { it.user_id }.toJson()
        // If the ids serialize as [12,34], this gives "12,34". An empty list gives "[]", which
        // becomes "".
        uids = uids.replace("[", "").replace("]", "")
        // The member limit is converted with toInt. CreateUberLambda finishes the activity only
        // once the server has accepted the team.
        UberApi.getInstance().create(ContactService::class.java).createUber(uids, mGroupName.text.toString(), mMemberCount.text.toString().toInt(), mInfo.text.toString(), mGroupIconPath?:"").execute(null, CreateUberLambda(this))
    }

    /**
     * Needs name, intro, the chosen nature and at least one member, checked in that order. The
     * group list may be empty, and then ids is sent as "".
     */
    private fun createCooperate() {
        if (mGroupName.text.toString().isEmpty()) {
            showError("", "请输入团名字")
            return
        }
        if(mInfo.text.toString().isEmpty()){
            showError("", "请输入团介绍")
            return
        }
        if(mRegimentInfo.text.toString().isEmpty()){
            showError("", "请选择团性质")
            return
        }

        if(mSelectList.size==0){
            showError("", "请选择团成员")
            return
        }

        showProgress()
        var ids = mSelectGroupList.map { it.id }.toJson()
        ids = ids.replace("[", "").replace("]", "")

        var uids = mSelectList.map { it.user_id }.toJson()
        uids = uids.replace("[", "").replace("]", "")

        // Arguments in order: member ids, name, intro, icon path or "", open flag, certificate
        // path (possibly null), a literal null, group ids, and the nature text.
        UberApi.getInstance().create(ContactService::class.java).createAssTeam(uids, mGroupName.text.toString(), mInfo.text.toString(), mGroupIconPath?:"",isOpenTeam,mCertificate,null,ids,mRegimentInfo.text.toString()).execute(null, CreateCooperateLambda(this))
    }

    /**
     * Needs only name and intro. No members are sent, just the name, icon path or "", open flag,
     * intro and the comma-joined group ids.
     */
    private fun createOrg() {
        if (mGroupName.text.toString().isEmpty()) {
            showError("", "请输入组织名称")
            return
        }
        if(mInfo.text.toString().isEmpty()){
            showError("", "请输入组织介绍")
            return
        }

        showProgress()
        var ids = mSelectGroupList.map { it.id }.toJson()
        ids = ids.replace("[", "").replace("]", "")

        UberApi.getInstance().create(ContactService::class.java).createOrg(mGroupName.text.toString(),mGroupIconPath?:"",isOpenTeam,mInfo.text.toString(),ids).execute(null, CreateOrgLambda(this))
    }
}
