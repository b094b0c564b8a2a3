/*
 * Runs the contacts screen: fixed entry rows that open group, friend and nearby screens, an
 * expandable friend list bucketed by first letter, a letter side bar that scrolls to a bucket, a
 * search overlay, and a bottom dialog for choosing which kind of group to create. onViewCreated
 * binds the views and builds the side bar, then sets up the list adapter before getContactList,
 * which fetches from ContactService and hands the result to loadSuccess. loadSuccess fills the
 * adapter and rebuilds mDistance, the pixel offsets the side bar listener reads through
 * getPositionForSection. Delete, search and group creation each start their own request or
 * activity from click listeners.
 */
package com.milavex.module.friend

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.lxj.androidktx.core.dp2px
import com.netease.nim.uikit.api.NimUIKit
import com.uber.baselibrary.common.BaseFragment
import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.util.PinyinUtils
import com.uber.baselibrary.util.SetStatusBarColor
import com.uber.baselibrary.widget.RecyclerAdapter
import com.uber.baselibrary.widget.RecyclerHolder
import com.uber.baselibrary.widget.SearchLayout
import com.uber.baselibrary.widget.SpaceDecoration
import com.milavex.R
import com.milavex.http.UberApi
import com.milavex.http.service.ContactService
import com.milavex.module.dynamic.userCenter.UserCenterActivity
import com.milavex.module.friend.adapter.ContactListMainAdapter
import com.milavex.module.friend.entity.ContactItem
import com.milavex.module.friend.entity.ContactListItemWithLetter
import com.milavex.module.friend.widget.ContactItemView
import com.milavex.module.friend.widget.CreateGroupItem
import com.milavex.module.friend.widget.CustomExpandableListView
import com.milavex.module.friend.widget.LetterView

import de.hdodenhof.circleimageview.CircleImageView

class ContactMainFragment : BaseFragment() {


    //创建UBER群 1 ;创建PIN 2 ;创建COOPERATE群 3 ;创建ORGANIZATION群 4
    companion object {
        /**
         * Only CREATE_UBER, CREATE_COOPERATE and CREATE_ORGANIZATION travel to CreateGroupActivity
         * under the CREATE_GROUP_TYPE extra; CREATE_PIN opens PinActivity with no extra.
         */
        const val CREATE_UBER = 1
        const val CREATE_PIN = 2
        const val CREATE_COOPERATE = 3
        const val CREATE_ORGANIZATION = 4
        const val CREATE_GROUP_TYPE = "create_group_type"
    }

    override fun getContainerViewId(): Int {
        return R.layout.fragment_contact_main
    }

    /**
     * Set in onAttach, so it is ready before onViewCreated; used for intents, Glide, dialogs and
     * adapters, and cast to Activity when the create dialog is positioned.
     */
    private lateinit var mContext: Context

    private lateinit var mAdapter: ContactListMainAdapter
    private lateinit var mContactList: CustomExpandableListView

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }


    private lateinit var mTvError: LinearLayout
    private lateinit var mTvEmpty: LinearLayout
    private lateinit var mUber: ContactItemView
    private lateinit var mCooperate: ContactItemView
    private lateinit var mRecommend: ContactItemView
    private lateinit var mFriends: ContactItemView
    private lateinit var mNearBy: ContactItemView
    private lateinit var mCreateGroup: ImageView
    private lateinit var mSearchLayout: SearchLayout
    private lateinit var mLetterView: LetterView
    private lateinit var mNestedScrollView: NestedScrollView
    /**
     * Entry i is the scroll offset of group i's header and the last entry is the end of the list,
     * so it holds one more value than the adapter has groups; it is rebuilt on every loadSuccess.
     */
    private var mDistance = mutableListOf<Int>()   //计算每个分组距离顶端的距离


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mContactList = view.findViewById(R.id.contactList)
        mSearchList = view.findViewById(R.id.searchList)
        mCreateGroup = view.findViewById(R.id.group_create)
        mTvEmpty = view.findViewById(R.id.emptyList)
        mTvError = view.findViewById(R.id.netWorkError)
        mSearchLayout = view.findViewById(R.id.search)
        mNestedScrollView = view.findViewById(R.id.scrollView)

        mUber = view.findViewById(R.id.contact_uber)
        mCooperate = view.findViewById(R.id.contact_cooperate)
        mRecommend = view.findViewById(R.id.contact_recommend)
        mFriends = view.findViewById(R.id.contact_friends)
        mNearBy = view.findViewById(R.id.contact_near_by)

        mLetterView = view.findViewById(R.id.letterView) as LetterView

        // The side bar order "*", A to Z, "#" matches the bucket order loadSuccess builds, so the
        // letters line up with the groups.
        var list = arrayListOf("*")
        for (index in 0..25) { //26个字母
            list.add(('A' + index).toString())
        }
        list.add("#")
        mLetterView.content = list
        mLetterView.textView = view.findViewById(R.id.dialog)
        mLetterView.setOnTouchingLetterChangedListener(LetterView.OnTouchingLetterChangedListener {
            // The index is a group position in the adapter, which keeps only non-empty buckets.
            // For example, with a "*" group of 2 contacts and a "C" group, touching C gives
            // position 1 and scrolls to mDistance[1] = 330dp + 32dp + 2 × 60dp. A letter with no
            // group gives -1 and nothing happens.
            val position = getPositionForSection(it)
            if (position != -1)
                mNestedScrollView.smoothScrollTo(0, mDistance[position])
        })

        // initExpandableRecycleView must run before getContactList because loadSuccess and the
        // loaders read the lateinit mAdapter.
        initExpandableRecycleView()
        initSearch()
        initEvent()
        getContactList()
    }

    //根据首字母定位
    private fun getPositionForSection(indexStr: String): Int {
        // Casts every group to ContactListItemWithLetter and returns the first one whose
        // one-character sortLetter contains the touched letter; a null sortLetter becomes "".
        for (i in 0 until mAdapter.dataList.size) {
            val sortStr = (mAdapter.dataList[i] as ContactListItemWithLetter).sortLetter ?: ""
            if (sortStr.contains(indexStr)) {
                return i
            }
        }
        return -1
    }

    private fun initEvent() {
        //显示创建群
        mCreateGroup.setOnClickListener {
            showPopUpWindow()
        }

        // The three group rows all open GroupListActivity with their own title; they differ only
        // in key_group_from: 1 here, 2 for cooperate and 0 for recommend.
        mUber.setOnClickListener {
            val intent = Intent(mContext, GroupListActivity::class.java)
            intent.putExtra(
                "KEY_CONTACT_TITLE", getString(R.string.fragment_contact_uber)
            )
            intent.putExtra("key_group_from", 1)
            startActivity(intent)
        }

        mCooperate.setOnClickListener {
            val intent = Intent(mContext, GroupListActivity::class.java)
            intent.putExtra(
                "KEY_CONTACT_TITLE", getString(R.string.fragment_contact_cooperate)
            )
            intent.putExtra("key_group_from", 2)
            startActivity(intent)
        }

        mRecommend.setOnClickListener {
            val intent = Intent(mContext, GroupListActivity::class.java)
            intent.putExtra(
                "KEY_CONTACT_TITLE", getString(R.string.fragment_contact_recommend)
            )
            intent.putExtra("key_group_from", 0)
            startActivity(intent)
        }
        mFriends.setOnClickListener {
            // The friends row opens ContactListActivityV2 with fixed extras team_type 2, team_id 0
            // and ISME 1.
            val intent = Intent(mContext, ContactListActivityV2::class.java)
            intent.putExtra(
                "KEY_CONTACT_TITLE", getString(R.string.fragment_contact_friends)
            )
            intent.putExtra("team_type", 2)
            intent.putExtra("team_id", 0)
            intent.putExtra("ISME", 1)
            startActivity(intent)
        }
        mNearBy.setOnClickListener {
            val intent = Intent(mContext, NearByActivity::class.java)
            intent.putExtra(
                "KEY_CONTACT_TITLE", getString(R.string.fragment_contact_nearby)
            )
            startActivity(intent)
        }
    }

    //搜索
    private lateinit var mSearchList: RecyclerView
    private lateinit var mSearchAdapter: RecyclerAdapter<ContactItem>
    private var mSearchSeq = 0

    private fun initSearch() {
        mSearchLayout.setModeSwitchListener(object : SearchLayout.ModeSwitchListener {
            // INVISIBLE hides the results but keeps their layout space.
            override fun isInSearchMode(searchMode: Boolean) {
                if (searchMode) {
                    mSearchList.visibility = View.VISIBLE
                } else {
                    mSearchList.visibility = View.INVISIBLE
                }
            }

            override fun isInSearch(search: String) {
                // Results are cleared before each query, so an empty query just leaves the list
                // blank. A non-empty query calls the same getContactList endpoint as the full
                // list, with the search text in place of null.
                mSearchAdapter.dataList.clear()
                mSearchAdapter.notifyDataSetChanged()
                val seq = ++mSearchSeq
                if (search.isNotEmpty()) {
                    UberApi.getInstance().create(ContactService::class.java).getContactList(
                        search, 2
                    ).execute {
                        onNext {
                            if (it.isOk() && seq == mSearchSeq) {
                                it.data?.let { list ->
                                    if (!list.isEmpty()) {
                                        // Results are added only when the response is OK and
                                        // non-empty; failures and errors leave the list cleared.
                                        mSearchAdapter.dataList.addAll(it.data ?: ArrayList())
                                        mSearchAdapter.notifyDataSetChanged()
                                    }
                                }
                            }
                        }
                        onError {
                        }
                    }
                }
            }
        })

        // Each row shows the contact's name and avatar, and Glide falls back to the default avatar
        // if the image fails to load.
        mSearchAdapter = RecyclerAdapter(
            mContext,
            { _adapter, parent, _ ->
                val view = _adapter.getView(R.layout.contact_item, parent)
                val head = view.findViewById<CircleImageView>(R.id.imageIcon)
                val name = view.findViewById<TextView>(R.id.text)
                object : RecyclerHolder<ContactItem>(view) {
                    override fun setData(view: View, data: ContactItem, position: Int) {
                        name.text = data.user_name
                        Glide.with(mContext).load(data.user_pic)
                            .error(R.mipmap.icon_default_avatar).into(head)
                    }
                }
            })
        mSearchAdapter.setOnItemClick { view: View, i: Int ->
            var activty = requireActivity()
            // A missing user_id is passed as 0.
            UserCenterActivity.startActivity(activty, mSearchAdapter.getItem(i).user_id?:0)
        }
        mSearchList.layoutManager = LinearLayoutManager(mContext)
        mSearchList.adapter = mSearchAdapter
        mSearchList.addItemDecoration(SpaceDecoration(0))
    }

    private fun initExpandableRecycleView() {
        // setGroupIndicator(null) removes the expand arrows; all groups are kept expanded in
        // loadSuccess anyway.
        mAdapter = ContactListMainAdapter(mContext)
        mContactList.setAdapter(mAdapter)
        mContactList.setGroupIndicator(null)
        mContactList.setOnChildClickListener(ExpandableListView.OnChildClickListener { parent, view, groupPosition, childPosition, id ->
            val contactItem = mAdapter.getChild(groupPosition, childPosition)
            // Opens a NetEase IM one-to-one chat by the contact's accid, and returning true
            // consumes the click.
            NimUIKit.startP2PSession(mContext, contactItem.accid)
            return@OnChildClickListener true
        })
        mContactList.setOnItemLongClickListener(onItemLongClickListener)
    }

    private val onItemLongClickListener =
        AdapterView.OnItemLongClickListener { _, _, position, _ ->
            val packedPos = mContactList.getExpandableListPosition(position)
            //判断是否是子元素
            val groupPos = ExpandableListView.getPackedPositionGroup(packedPos)
            val childPos = ExpandableListView.getPackedPositionChild(packedPos)
            if (childPos != AdapterView.INVALID_POSITION) {
                val contact = mAdapter.getChild(groupPos, childPos)
                //设置Builder
                val dialog = AlertDialog.Builder(mContext).setTitle("提示")
                    .setMessage("是否删除当前好友").setNegativeButton("取消") { dialog, _ ->
                        dialog.dismiss()
                    }.setPositiveButton("删除") { dialog, _ ->
                        //删除
                        UberApi.getInstance().create(ContactService::class.java).deleteFriend(
                            contact.user_id ?: 0
                        ).execute {
                            // On success the whole list is fetched again, and loadSuccess with
                            // isRefresh true replaces the old groups, so the deleted friend
                            // disappears. Other responses show a failure message.
                            onNext {
                                hideProgress()
                                when {
                                    it.isOk() -> {
                                        getContactList()
                                    }
                                    else -> {
                                        showError("", "删除失败,请稍后重试")
                                    }
                                }
                            }
                            onError {
                                hideProgress()
                                showError("", "删除失败,请稍后重试")
                            }
                        }
                        dialog.dismiss()
                    }.create()
                dialog.show()
            }
            true
        }

    fun getContactList() {
        // Shows the list and hides both panels before the request. loadEmpty and loadFail only
        // take over when the adapter is empty, so a failed refresh leaves the earlier list on
        // screen.
        showProgress()
        mContactList.visibility = View.VISIBLE
        mTvEmpty.visibility = View.GONE
        mTvError.visibility = View.GONE
        UberApi.getInstance().create(ContactService::class.java).getContactList(null, 2).execute {
            onNext {
                hideProgress()
                when {
                    it.isOk() -> {
                        when {
                            // A null or empty list counts as an empty result, not a failure.
                            it.data == null || it.data!!.isEmpty() -> {
                                mAdapter.dataList.clear()
                                mAdapter.notifyDataSetChanged()
                                loadEmpty()
                            }
                            else -> it.data?.let { it1 -> loadSuccess(it1, true) }
                        }
                    }
                    else -> loadFail()
                }
            }
            onError {
                hideProgress()
                loadFail()
            }
        }
    }

    /**
     * Builds 28 buckets in order: "*", A to Z and "#". Contacts with a null or empty user_name are
     * skipped. Those with is_top == 1 go to "*". The rest go to the bucket matching the
     * upper-cased first character of their name's pinyin. Empty buckets are then dropped, scroll
     * offsets are recomputed and the adapter is refilled.
     */
    fun loadSuccess(data: List<ContactItem>, isRefresh: Boolean) {
        if (isRefresh) {
            mAdapter.dataList.clear()
        }
        val array: MutableList<ContactListItemWithLetter> = arrayListOf()

        val star = ContactListItemWithLetter()
        star.sortLetter = "*"
        star.list = arrayListOf()
        array.add(star)
        //26个字母
        for (i in 0..25) {
            val item = ContactListItemWithLetter()
            item.sortLetter = (i + 'A'.toInt()).toChar().toString()
            item.list = arrayListOf()
            array.add(item)
        }
        //特殊符号
        val sign = ContactListItemWithLetter()
        sign.sortLetter = "#"
        sign.list = arrayListOf()
        array.add(sign)

        data.forEach {
            if ((it.user_name == null || it.user_name!!.isEmpty())) {
                return@forEach
            }
            if (it.is_top != null && it.is_top == 1) {
                array[0].list?.add(it)
                return@forEach
            }
            val sortStr =
                PinyinUtils.getPingYin(it.user_name).substring(0, 1).toUpperCase()
            var matched = false
            array.forEach { item ->
                if (item.sortLetter == sortStr) {
                    matched = true
                    item.list?.let { list ->
                        list.add(it)
                    }
                }
            }
            if (!matched) {
                sign.list?.add(it)
            }
        }
        // Walks backwards so removeAt does not shift indices that have not been visited yet.
        for (i in array.size - 1 downTo 0) {
            if (array[i].list?.isEmpty() == true) {
                array.removeAt(i)
            }
        }

        mDistance.clear()
        // Groups are assumed to start 330dp down the scroll view, and each group adds a 32dp
        // header plus 60dp per contact. For example, "*" with 2 contacts and "B" with 3 give [330,
        // 482, 694] in dp, converted to px.
        var paddingTop = dp2px(330)
        mDistance.add(paddingTop)
        array.forEach {
            paddingTop = mDistance.last() + dp2px(32)
            paddingTop += dp2px((it.list?.size ?: 0) * 60)
            mDistance.add(paddingTop)
        }

        mAdapter.dataList.addAll(array)
        mAdapter.notifyDataSetChanged()
        //展开所有分组，点击分组不收缩
        for (i in mAdapter.dataList.indices) {
            mContactList.expandGroup(i)
        }
        mContactList.setOnGroupClickListener(ExpandableListView.OnGroupClickListener { parent, v, groupPosition, id -> true })
        mContactList.setOnItemClickListener(AdapterView.OnItemClickListener { parent, view, position, id ->
            val obj = parent.adapter.getItem(position)
            val currentPos = parent.selectedItemPosition
            return@OnItemClickListener
        })
    }

    fun loadEmpty() {
        // Shows the empty panel only when no earlier data is shown.
        if (mAdapter.dataList.size == 0) {
            mContactList.visibility = View.GONE
            mTvEmpty.visibility = View.VISIBLE
            mTvError.visibility = View.GONE
        }
    }

    fun loadFail() {
        if (mAdapter.dataList.size == 0) {
            mContactList.visibility = View.GONE
            mTvEmpty.visibility = View.GONE
            mTvError.visibility = View.VISIBLE
        }
    }

    private fun showPopUpWindow() {
        // Shows a dialog with the transparent style, full width and wrap-content height, with y
        // set to the display height so it sits at the bottom. Tapping outside dismisses it.
        val v = layoutInflater.inflate(R.layout.contact_create_group, null)
        val popUpWindow = Dialog(mContext, R.style.transparentFrameWindowStyle)
        popUpWindow.setContentView(v, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT))
        val window = popUpWindow.window
        window!!.setWindowAnimations(R.style.main_menu_animstyle)
        val wl = window.attributes
        wl.x = 0
        wl.y = (mContext as Activity).windowManager.defaultDisplay.height
        wl.width = WindowManager.LayoutParams.MATCH_PARENT
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT
        popUpWindow.onWindowAttributesChanged(wl)
        // 设置点击外围解散
        popUpWindow.setCanceledOnTouchOutside(true)
        popUpWindow.show()
        // Wires the selection buttons inside the inflated dialog view, which exists once
        // setContentView has run.
        initCreateGroupParams(v, popUpWindow)
    }

    /**
     * Sets the status bar back to white whenever the fragment becomes visible again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            val white = R.color.white
            SetStatusBarColor(this, white)
        }
    }

    private fun initCreateGroupParams(v: View, popUpWindow: Dialog) {
        // Starts as CREATE_UBER, so pressing OK without picking anything opens CreateGroupActivity
        // with type 1.
        var createGroupType = CREATE_UBER
        val createUber = v.findViewById<CreateGroupItem>(R.id.createUber)
        val createPin = v.findViewById<CreateGroupItem>(R.id.createPin)
        val createCooperate = v.findViewById<CreateGroupItem>(R.id.createCooperate)
        val createOrganization = v.findViewById<CreateGroupItem>(R.id.createOrganization)
        val btnCancel = v.findViewById<TextView>(R.id.btn_cancel)
        val btnOk = v.findViewById<TextView>(R.id.btn_ok)

        val createCooperate2 = v.findViewById<CreateGroupItem>(R.id.createCooperate2)

        // Every option works like a radio button: its click marks itself selected, clears the
        // other four and records its type.
        createUber.setOnClickListener {
            createUber.setClick(true)
            createPin.setClick(false)
            createCooperate.setClick(false)
            createCooperate2.setClick(false)
            createOrganization.setClick(false)
            createGroupType = CREATE_UBER
        }
        createPin.setOnClickListener {
            createUber.setClick(false)
            createPin.setClick(true)
            createCooperate.setClick(false)
            createCooperate2.setClick(false)
            createOrganization.setClick(false)
            createGroupType = CREATE_PIN
        }
        createCooperate.setOnClickListener {
            createUber.setClick(false)
            createPin.setClick(false)
            createCooperate.setClick(true)
            createCooperate2.setClick(false)
            createOrganization.setClick(false)
            createGroupType = CREATE_COOPERATE
        }
        // The second cooperate option records the same type 3 as the first, so both lead to the
        // same creation flow.
        createCooperate2.setOnClickListener {
            createUber.setClick(false)
            createPin.setClick(false)
            createCooperate.setClick(false)
            createCooperate2.setClick(true)
            createOrganization.setClick(false)
            createGroupType = CREATE_COOPERATE
        }
        createOrganization.setOnClickListener {
            createUber.setClick(false)
            createPin.setClick(false)
            createCooperate.setClick(false)
            createCooperate2.setClick(false)
            createOrganization.setClick(true)
            createGroupType = CREATE_ORGANIZATION
        }

        btnCancel.setOnClickListener {
            popUpWindow.dismiss()
        }

        // Closes the dialog first, then opens the screen for the recorded type: PinActivity for
        // CREATE_PIN, and CreateGroupActivity with the type extra for the others.
        btnOk.setOnClickListener {
            popUpWindow.dismiss()
            //按所选类型创建群
            when (createGroupType) {
                CREATE_PIN -> {
                    val intent = Intent(mContext, PinActivity::class.java)
                    startActivity(intent)
                }
                CREATE_UBER, CREATE_COOPERATE, CREATE_ORGANIZATION -> {
                    val intent = Intent(mContext, CreateGroupActivity::class.java)
                    intent.putExtra(CREATE_GROUP_TYPE, createGroupType)
                    startActivity(intent)
                }
            }
        }
    }
}
