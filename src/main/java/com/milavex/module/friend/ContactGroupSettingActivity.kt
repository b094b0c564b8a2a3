/*
 * Shows and edits the settings of one team: its icon, intro, member limit, protection and
 * recommend switches, and a horizontal strip of members. onCreate reads the team id, type, title
 * and a JSON member list from the intent, builds the views, asks the server for the team settings
 * and fills the member strip from the intent data. The settings reply goes to ContactGroupSettingActivityGetGroupSetting,
 * which is handed this activity. Owner-only actions open other screens for a result, and
 * onActivityResult turns their replies into server calls. Every server call shows progress first
 * and passes its reply to a result object that receives this activity.
 */
package com.milavex.module.friend

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.lxj.androidktx.core.toJson
import com.netease.nim.uikit.api.NimUIKit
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
import com.milavex.http.UberApi
import com.milavex.http.UserUtils
import com.milavex.http.service.ContactService
import com.milavex.module.friend.entity.ContactItem
import com.milavex.module.friend.entity.GroupSettingItem
import com.milavex.module.myself.InfoEditActivity
import com.milavex.widget.SwitchView

import de.hdodenhof.circleimageview.CircleImageView

/**
 * For a team type other than 1, the recommend, friend setting, charge protection, member limit and
 * quit rows are hidden, and the remove cell leads to a move screen instead of a removal list.
 */
class ContactGroupSettingActivity : BaseActivity(), View.OnClickListener {
    /**
     * Intent extra keys that callers use to pass the team id, member JSON, team type and title.
     */
    companion object {
        const val TEAM_ID: String = "team_id"
        const val TEAM_DATA: String = "team_data"
        const val TEAM_TYPE: String = "team_type"
        const val TEAM_TITLE: String = "team_title"
    }

    private lateinit var mBack: ImageView
    internal lateinit var mGroupIcon: CircleImageView
    internal lateinit var mMemberCount: TextView
    private lateinit var mIntro: TextView
    private lateinit var mLLLimit: RelativeLayout
    private lateinit var mNatureIntro: RelativeLayout
    private lateinit var mMemberList: RecyclerView
    private lateinit var mBarcode: RelativeLayout
    private lateinit var mNature: TextView
    private lateinit var mChat: TextView
    private lateinit var mQuit: TextView
    private lateinit var mSwitchGroupProtect: SwitchView
    private lateinit var mSwitchGroupRecommend: SwitchView
    private lateinit var mSetCount: TextView
    private lateinit var mTvLimit: TextView
    private lateinit var mPlLimit: View
    private lateinit var mLLMemberCount: RelativeLayout
    private lateinit var mSetRecommend: RelativeLayout
    private lateinit var mChargeProtectPlaceHolder: View
    private lateinit var mChargeProtectLayout: LinearLayout
    private lateinit var mGoToSet: RelativeLayout
    private lateinit var mFriendsSet: RelativeLayout
    private lateinit var mLLIntro: RelativeLayout

    internal lateinit var mAdapter: RecyclerAdapter<ContactItem>

    /**
     * Stays 0 when the caller passes no team id, and every server call then uses 0.
     */
    internal var team_id: Int = 0
    /**
     * Defaults to 1 when the extra is absent, so a caller that omits it gets the full type-1
     * screen.
     */
    internal var mTeamType: Int = 1
    private var team_data: String = ""
    private var team_title: String = ""
    /**
     * Decided in initContactList from the member data, not from the server settings.
     */
    internal var mIsGroupOwner: Boolean = false
    /**
     * Null until the settings request answers; the barcode and chat actions depend on it.
     */
    internal var mSetting: GroupSettingItem? = null
    /**
     * Holds only real members; the adapter's list also holds the add and remove action cells.
     */
    internal var mList: MutableList<ContactItem> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_group_setting)
        SetStatusBarColor(this, R.color.white)
        team_id = intent.getIntExtra(TEAM_ID, 0)
        team_data = intent.getStringExtra(TEAM_DATA)
        mTeamType = intent.getIntExtra(TEAM_TYPE, 1)
        team_title = intent.getStringExtra(TEAM_TITLE)
        // initView must run before initContactList, because it creates mAdapter through
        // initRecycleView and initContactList fills that lateinit adapter.
        initView()
        getGroupSetting(false)
        initContactList()

        // mIsGroupOwner is already set here because initContactList has just run; if parsing
        // failed, it keeps its default false.
        if (mIsGroupOwner) {
            //dissolve team
            mQuit.text = "解散能人团"
        } else {
            //quit team
            mQuit.text = "退出能人团"
        }
    }

    /**
     * Builds the owner flag and the adapter contents from team_data. Any parse error is swallowed,
     * which leaves the strip and the count unchanged.
     */
    private fun initContactList() {
        try {
            val wrapper = ContactItemListTypeToken().type
            val rsp : List<ContactItem> = Gson().fromJson(team_data, wrapper)
            mList.clear()
            mList.addAll(rsp)

            // The first member's host_user_id is compared with the logged-in user's id. An empty
            // member list counts as owned, so the owner controls still appear.
            mIsGroupOwner = if (mList.size > 0) {
                mList[0].host_user_id == UserUtils.getUser()?.id
            } else {
                true
            }

            mAdapter.dataList.clear()
            mAdapter.dataList.addAll(mList)

            // Example: an owner of a type-1 team with 3 members gets 5 cells (3 members, add,
            // remove) and the count shows 3. On other team types only the remove cell is added.
            if (mIsGroupOwner) {
                val itemAdd = ContactItem()
                itemAdd.cell_type = 1

                val itemRemove = ContactItem()
                itemRemove.cell_type = 2

                if (mTeamType == 1) {
                    mAdapter.dataList.add(itemAdd)
                }
                // The size is never negative, so an owner always gets the remove cell.
                if (mAdapter.dataList.size >= 0) {
                    mAdapter.dataList.add(itemRemove)
                }
            }

            mAdapter.notifyDataSetChanged()
            mMemberCount.text = mList.size.toString() + "位"
        } catch (e: Exception) {

        }
    }

    private fun initView() {
        mBack = findViewById(R.id.contact_back)
        mBack.setOnClickListener(this)
        mGroupIcon = findViewById(R.id.contact_group_icon)
        mGroupIcon.setOnClickListener(this)
        mLLMemberCount = findViewById(R.id.ll_member_count)
        mLLMemberCount.setOnClickListener(this)
        mMemberCount = findViewById(R.id.member_count)
        mLLIntro = findViewById(R.id.ll_group_intro)
        mLLIntro.setOnClickListener(this)
        mIntro = findViewById(R.id.group_intro)
        mBarcode = findViewById(R.id.contact_group_barcode)
        mBarcode.setOnClickListener(this)
        mSwitchGroupProtect = findViewById(R.id.group_protect)
        mSwitchGroupRecommend = findViewById(R.id.group_recommend)
        mSetCount = findViewById(R.id.group_set_count)
        mQuit = findViewById(R.id.group_quit)
        mQuit.setOnClickListener(this)
        mChat = findViewById(R.id.start_chat)
        mChat.setOnClickListener(this)
        initRecycleView()
        mPlLimit = findViewById(R.id.pl_group_limit)
        mLLLimit = findViewById(R.id.ll_group_limit)
        mTvLimit = findViewById(R.id.group_limit)
        mLLLimit.setOnClickListener(this)

        mNatureIntro = findViewById(R.id.ll_nature_intro)
        mChargeProtectPlaceHolder = findViewById(R.id.charge_protect_view)
        mChargeProtectLayout = findViewById(R.id.charge_protect_layout)
        mGoToSet = findViewById(R.id.go_to_set_count)
        mGoToSet.setOnClickListener(this)

        mNature = findViewById(R.id.nature_intro)

        mSetRecommend = findViewById(R.id.set_to_recommend)
        mFriendsSet = findViewById(R.id.friends_set)
        mFriendsSet.setOnClickListener(this)

        if (mTeamType == 1) {
            mSetRecommend.visibility = View.VISIBLE
            mFriendsSet.visibility = View.VISIBLE
            mChargeProtectPlaceHolder.visibility = View.VISIBLE
            mChargeProtectLayout.visibility = View.VISIBLE
            mQuit.visibility = View.VISIBLE
        } else {
            mSetRecommend.visibility = View.GONE
            mFriendsSet.visibility = View.GONE
            mChargeProtectPlaceHolder.visibility = View.GONE
            mChargeProtectLayout.visibility = View.GONE
            mQuit.visibility = View.GONE
        }
    }

    /**
     * Lays members out horizontally. Clicks do something only for the owner and only on the action
     * cells; a tap on a member cell is ignored.
     */
    private fun initRecycleView() {
        mMemberList = findViewById(R.id.member_list)

        mMemberList.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        mAdapter = RecyclerAdapter(this, PinCellHolderFactory(this))
        mMemberList.adapter = mAdapter

        mAdapter.setOnItemClick { _, position ->
            if (mIsGroupOwner) {
                //can operate
                val item = mAdapter.dataList[position]

                if (item.cell_type == 1) {
                    // add member
                    val intent = Intent(this, FriendListActivity::class.java)
                    // The current member list goes out as JSON, so the picker knows who is already
                    // in the team. Request code 2 brings the chosen list back to onActivityResult.
                    intent.putExtra("send_data", mList.toJson())
                    intent.putExtra("mode", 1)
                    startActivityForResult(intent, 2)
                } else if (item.cell_type == 2) {
                    // remove or move members
                    if (mTeamType == 1) {
                        val intent = Intent(this, FriendListActivity::class.java)
                        intent.putExtra("send_data", mList.toJson())
                        intent.putExtra("mode", 2)
                        // Request code 3 brings back the selected members and a destination team
                        // id.
                        startActivityForResult(intent, 3)
                    } else {
                        // Other team types move members through a screen that returns no result
                        // here.
                        val intent = Intent(this, ContactListActivity::class.java)
                        intent.putExtra("team_type", 1)
                        intent.putExtra("key_team_mode", "mode_recommend_move")
                        intent.putExtra("KEY_CONTACT_TITLE", team_title)
                        intent.putExtra("team_id", team_id)
                        startActivity(intent)
                    }
                }
            }
        }
    }

    /**
     * Only the owner can edit the intro and the limit. The other rows run for any member.
     */
    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.contact_back -> {
                finish()
            }
            R.id.contact_group_icon -> {
                //choose pic
                choosePic()
            }
            R.id.ll_group_intro -> {
                if (!mIsGroupOwner) {
                    return
                }
                val intent = Intent(this, InfoEditActivity::class.java)
                intent.putExtra("title", getString(R.string.contact_group_desc))
                intent.putExtra("type", 101)
                intent.putExtra("content", mIntro.text)
                intent.putExtra("team_id", team_id)
                // Request code 1 copies the edited text back into mIntro.
                startActivityForResult(intent, 1)
            }
            R.id.ll_group_limit -> {
                if (!mIsGroupOwner) {
                    return
                }
                val intent = Intent(this, InfoEditActivity::class.java)
                intent.putExtra("title", getString(R.string.contact_group_limit))
                intent.putExtra("type", 102)
                intent.putExtra("content", mTvLimit.text)
                intent.putExtra("team_id", team_id)
                // Request code 5 copies the edited value back into mTvLimit.
                startActivityForResult(intent, 5)
            }
            R.id.go_to_set_count -> {

                // Friend-level protection can be set only while the team-wide protection switch is
                // on; otherwise an error is shown.
                if (mSwitchGroupProtect.isOpened) {
                    val intent = Intent(this, ContactListActivityV2::class.java)
                    intent.putExtra("team_type", 1)
                    intent.putExtra("KEY_CONTACT_TITLE", team_title)
                    intent.putExtra("team_id", team_id)
                    intent.putExtra("key_in_charge_protect_mode", true)
                    startActivity(intent)
                } else {
                    showError("", "团友付费保护未开启，无法为好友设置付费保护")
                }

            }
            R.id.friends_set -> {
                val intent = Intent(this, ContactListActivity::class.java)
                intent.putExtra("team_type", 1)
                intent.putExtra("key_team_mode", "mode_uber_set")
                intent.putExtra("KEY_CONTACT_TITLE", team_title)
                intent.putExtra("team_id", team_id)
                startActivity(intent)
            }
            R.id.contact_group_barcode -> {
                if (mSetting == null) {
                    showError("", "缺少团设置信息")
                    return
                }
                val intent = Intent(this, ContactGroupBarcodeActivity::class.java)
                intent.putExtra("info", mSetting!!.toJson())
                startActivity(intent)
            }
            R.id.start_chat -> {
                // With no team account id yet, a chat team is created first. Otherwise the NIM
                // team session opens with that id.
                if (TextUtils.isEmpty(mSetting?.team_acc_id)) {
                    createGroup()
                } else {
                    NimUIKit.startTeamSession(this, mSetting?.team_acc_id ?: "")
                }
            }
            R.id.group_quit -> {
                quitTeam()
            }
        }
    }

    /**
     * The dialog's choice goes to ContactGroupSettingActivityChoosePic, which is handed this activity.
     */
    private fun choosePic() {
        val dialog = MaterialDialog(this)

        dialog.title(null, "选择照片")

        dialog.listItems(R.array.album_selection, selection = ContactGroupSettingActivityChoosePic(this))
                .show()

    }

    @SuppressLint("AutoDispose", "CheckResult")
    internal fun takePicture(type: Int) {
        val configration =
                WechatConfigrationBuilder(MimeType.ofImage(), false)
                        .imageEngine(UberGlideEngine())
                        .maxSelectable(1)
                        .countable(true)
                        .spanCount(4)

        val spec = configration.build()
        val iPicker = RxImagePicker.create(ImagePicker::class.java)

        if (type == 0) {
            iPicker.openGallery(this, spec).subscribe(PictureResultConsumer(this), { })
        } else {
            iPicker.openCamera(this).subscribe(PictureResultConsumer(this), { })
        }
    }

    /**
     * Sends the new icon URL as the last argument of a team property update. UploadPicSubscriber
     * receives the same URL along with the reply.
     */
    internal fun uploadPic(iconUrl: String?) {
        showProgress()

        UberApi.getInstance().create(ContactService::class.java)
                .setTeamProperty(team_id, "6", null, null, iconUrl)
                .execute(null, UploadPicSubscriber(this, iconUrl ?: ""))
    }

    /**
     * Sends every member id plus the name, intro, picture and id from mSetting. When mSetting is
     * null, it sends empty strings and 0.
     */
    private fun createGroup() {
        showProgress()

        // The ids are serialized as a JSON array and the brackets are stripped, so numeric ids 12
        // and 34 become 12,34.
        val uid = mList.map { it.user_id }.toJson().replace("[", "").replace("]", "")

        UberApi.getInstance().create(ContactService::class.java)
                .createAssTeam(uid, mSetting?.name ?: "", mSetting?.info ?: "",
                        mSetting?.pic ?: "", mSetting?.id ?: 0)
                .execute(null, ContactGroupSettingActivityCreateGroup(this))
    }

    private fun quitTeam() {
        showProgress()

        UberApi.getInstance().create(ContactService::class.java)
                .quitTeam(team_id)
                .execute(null, QuitTeamSubscriberConfig(this))
    }

    /**
     * Each branch acts only on RESULT_OK. A cancelled child screen changes nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            mIntro.text = data?.getStringExtra("content")
        } else if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
            mTvLimit.text = data?.getStringExtra("content")
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            val ret = data?.getStringExtra("ret_data")
            if (null != ret) {
                try {
                    // The returned selection replaces mList before addMember sends its ids. The
                    // strip itself is not rebuilt here.
                    mList.clear()
                    val wrapper = ContactItemListTypeToken().type
                    val rsp : List<ContactItem> = Gson().fromJson(ret, wrapper)
                    mList.addAll(rsp)
                    addMember()
                } catch (e: Exception) {

                }
            }

        } else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            val ret = data?.getStringExtra("ret_data")
            // type is non-null whenever ret is non-null, because both come from the same data
            // intent, so the later !! holds.
            val type = data?.getIntExtra("ret_id", 0)
            if (null != ret) {
                try {
                    val wrapper = RemovedContactListTypeToken().type
                    val rsp : List<ContactItem> = Gson().fromJson(ret, wrapper)
                    removeMember(type!!, rsp)
                } catch (e: Exception) {

                }
            }
        }
    }

    /**
     * Sends the ids of the selected members together with the source and destination team ids.
     * RemoveMemberSubscriberConfig receives the same list.
     */
    private fun removeMember(dstId: Int, list: List<ContactItem>) {
        val uid = list.map { it.user_id }.toJson().replace("[", "").replace("]", "")

        showProgress()

        UberApi.getInstance().create(ContactService::class.java)
                .moveMember(team_id, dstId, uid)
                .execute(null, RemoveMemberSubscriberConfig(this, list))
    }

    /**
     * Sends all ids now in mList, which at this point is the list returned by the picker.
     */
    private fun addMember() {
        val uid = mList.map { it.user_id }.toJson().replace("[", "").replace("]", "")
        showProgress()

        UberApi.getInstance().create(ContactService::class.java)
                .addGroupMember(team_id, uid)
                .execute(null, ContactGroupSettingActivityAddMember(this))
    }


    /**
     * needChat is passed on to ContactGroupSettingActivityGetGroupSetting; onCreate passes false.
     */
    internal fun getGroupSetting(needChat: Boolean) {
        showProgress()

        UberApi.getInstance().create(ContactService::class.java)
                .getGroupSetting(team_id)
                .execute(null, ContactGroupSettingActivityGetGroupSetting(this, needChat))
    }

    /**
     * A setting value of 2 shows the switch closed, and any other value, including null, shows it
     * open. The switchType string tells SettingSwitchListener which property a toggle changes.
     */
    private fun updateSettingSwitch(view: SwitchView, closeOpenCondition: Boolean, switchType: String) {
        if (closeOpenCondition) {
            view.isOpened = false
        } else {
            view.isOpened = true
        }
        view.setOnStateChangedListener(SettingSwitchListener(this, switchType))
    }

    /**
     * Fills the icon, texts and switches from mSetting. A missing or failing picture shows the
     * default avatar, and a null protect count shows 0.
     */
    internal fun updateGroupSetting() {
        Glide.with(this)
                .load(mSetting?.pic)
                .error(R.mipmap.icon_default_avatar)
                .into(mGroupIcon)
        mIntro.text = mSetting?.info
        mNature.text = mSetting?.nature
        // "2" goes to the protection switch and "4" to the recommend switch as their property
        // types.
        updateSettingSwitch(mSwitchGroupProtect, mSetting?.is_protect == 2, "2")
        updateSettingSwitch(mSwitchGroupRecommend, mSetting?.is_recommend == 2, "4")
        mSetCount.text = getString(R.string.contact_group_already_set, mSetting?.protect_count ?: 0)
        // The member limit row appears only for type 1 and shows member_num, or 0 when it is
        // missing.
        if (mTeamType == 1) {
            mPlLimit.visibility = View.VISIBLE
            mLLLimit.visibility = View.VISIBLE
            mTvLimit.text = (mSetting?.member_num ?: 0).toString()
        } else {
            mPlLimit.visibility = View.GONE
            mLLLimit.visibility = View.GONE
        }

    }

}
