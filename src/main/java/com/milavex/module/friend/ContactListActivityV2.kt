/*
 * Shows one team's members in an expandable list. Members are grouped either by profession
 * (team_type 2) or by the first pinyin letter A–Z, with a "#" group for everything else. onCreate
 * reads the intent extras, builds the views and listeners, then asks the presenter for the list.
 * The presenter answers through loadSuccess, loadFail or loadEmpty, which rebuild the groups in
 * mAdapter.dataList or switch to the empty or error view. The side letter bar, search results,
 * assessment grid and charge-protect dialog all read the same group list or the contact passed to
 * them. The activity observes two observables from onCreate until onDestroy, and update() closes
 * or reloads the screen for matching team ids.
 */
package com.milavex.module.friend

import android.app.Dialog
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.AbsListView
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.gridlayout.widget.GridLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lxj.androidktx.core.toJson
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.uber.baselibrary.expansion.extraDelegate
import com.uber.baselibrary.mvp.BaseMVPActivity
import com.uber.baselibrary.util.PinyinUtils
import com.uber.baselibrary.util.SetStatusBarColor
import com.uber.baselibrary.widget.CashInputFilter
import com.uber.baselibrary.widget.CloseInputDialog
import com.uber.baselibrary.widget.RecyclerAdapter
import com.uber.baselibrary.widget.SearchLayout
import com.uber.baselibrary.widget.SpaceDecoration
import com.milavex.ProxyFactory
import com.milavex.R
import com.milavex.module.dynamic.userCenter.UserCenterActivity
import com.milavex.module.friend.adapter.ContactListAdapter
import com.milavex.module.friend.entity.AssessItem
import com.milavex.module.friend.entity.ContactItem
import com.milavex.module.friend.entity.ContactListItemWithLetter
import com.milavex.module.friend.presenter.ContactListPresenterV2
import com.milavex.module.friend.widget.LetterView
import java.util.Collections
import java.util.Observable
import java.util.Observer

/**
 * Implements Observer so that update() is called by the quit and member-update observables it
 * registers with.
 */
class ContactListActivityV2 : BaseMVPActivity<ContactListPresenterV2>(), LoadDataContract<ContactItem> ,Observer{

    private lateinit var mBack: ImageView
    private lateinit var mSetting: ImageView
    private lateinit var mTvTitle: TextView
    private lateinit var mContactList: ExpandableListView
    private lateinit var mRefreshLayout: SmartRefreshLayout
    private lateinit var mLetterView: LetterView
    /**
     * Its dataList holds ContactListItemWithLetter groups whose indices equal the
     * ExpandableListView group positions, which the letter bar and child clicks depend on.
     */
    lateinit var mAdapter: ContactListAdapter
    private lateinit var mTvEmpty: LinearLayout
    private lateinit var mTvError: LinearLayout

    private lateinit var mSearchLayout:SearchLayout
    lateinit var mSearchAdapter: RecyclerAdapter<ContactItem>
    lateinit var mSearchList: RecyclerView
    var team_id = 0
    /**
     * Ids of the assessment tags currently chosen in the dialog; updateAssess resets it.
     */
    var mSelectAssess: MutableList<Int> = arrayListOf()
    /**
     * Defaults to 1 when the extra is missing, so the setting button shows unless the caller
     * passes another value.
     */
    private var isMe = 0
    /**
     * 2 selects grouping by profession; any other value selects letter grouping.
     */
    var team_type  = 1
    private var isChargeMode = false
    /**
     * Read from the "user_from_id" extra with default 0 and passed into the adapter.
     */
    private var userFromId by extraDelegate("user_from_id",0)

    /**
     * Holds the contacts as delivered, before sorting, so they can be sent to the settings screen
     * as JSON.
     */
    private var mOriginList:MutableList<ContactItem> = arrayListOf()
    /**
     * Unregisters from the same two observables joined in onCreate, so update() is not called on a
     * destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        ProxyFactory.getQuitObservable().deleteObserver(this)
        ProxyFactory.getMemberUpdateObservable().deleteObserver(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_list_v2)
        SetStatusBarColor(this, R.color.white)
        ProxyFactory.getQuitObservable().addObserver(this)
        ProxyFactory.getMemberUpdateObservable().addObserver(this)

        team_type = intent.getIntExtra("team_type",1)
        isChargeMode = intent.getBooleanExtra("key_in_charge_protect_mode",false)
        team_id = intent.getIntExtra("team_id",0)
        isMe = intent.getIntExtra("ISME",1)
        initView()
        initEvent()
        initSearch()

        val title = intent.getStringExtra("KEY_CONTACT_TITLE")
        mTvTitle.text = title

        // The first load passes isRefresh false, so loadSuccess appends to the still empty adapter
        // list.
        showProgress()
        mContactList.visibility = View.VISIBLE
        mTvEmpty.visibility = View.GONE
        mTvError.visibility = View.GONE
        presenter.getCotactList(team_id,team_type,false)
        // Profession teams never show the setting button; for other teams it shows only when isMe
        // is 1.
        if(team_type == 2){
            mSetting.visibility = View.GONE
        }else{
            mSetting.visibility = View.VISIBLE
            if(isMe == 1) {
                mSetting.visibility = View.VISIBLE
            }else{
                mSetting.visibility = View.GONE
            }
        }
    }

    private fun initView(){
        mBack = findViewById(R.id.contact_back)
        mSetting = findViewById(R.id.group_setting)
        mContactList = findViewById(R.id.contactList)
        mRefreshLayout = findViewById(R.id.refreshLayout)
        mTvEmpty = findViewById(R.id.emptyList)
        mTvError = findViewById(R.id.netWorkError)
        mTvTitle = findViewById(R.id.contact_title)
        mSearchList =findViewById(R.id.searchList)
        mSearchLayout = findViewById(com.uber.baselibrary.R.id.search)
        mLetterView = findViewById(R.id.letterView)
        mLetterView.setTextView(findViewById(R.id.dialog))
        // A touched letter is mapped to the first matching group; -1 means no group matches, and
        // the selection is left unchanged.
        mLetterView.setOnTouchingLetterChangedListener(object :LetterView.OnTouchingLetterChangedListener{
            override fun onTouchingLetterChanged(s: String) {
                val position = getPositionForSection(s)
                if(position != -1){
                    mContactList.setSelectedGroup(position)
                }
            }
        })
        // A refresh reloads with isRefresh true so loadSuccess clears the old groups first; the
        // indicator is hidden after one second whether or not the load has finished.
        mRefreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                presenter.getCotactList(team_id,team_type,true)
                //刷新完成，刷新控件隐藏
                mRefreshLayout.finishRefresh(1000)
            }
        })
        mRefreshLayout.setEnableLoadMore(false)
        mAdapter = ContactListAdapter(this,team_type,isChargeMode, userFromId)
        mContactList.setAdapter(mAdapter)
        mContactList.setGroupIndicator(null)

        mAdapter.setOnCommentListener(object : ContactListAdapter.OnCommentListener{
            override fun onComment(data: ContactItem) {
                popUpAssess(data)
            }

            override fun onChargeProtect(data: ContactItem) {
                popUpChargeProtect(data)
            }
        })

        mAdapter.setOnStateListener(ContactListStateListener())
        // Resolves the contact through its group and child positions and falls back to user id 0
        // when the item or id is null.
        mContactList.setOnChildClickListener(object :ExpandableListView.OnChildClickListener{
            override fun onChildClick(
                parent: ExpandableListView?,
                childView: View?,
                groupPosition: Int,
                childPosition: Int,
                id: Long
            ): Boolean {
                UserCenterActivity.startActivity(
                    this@ContactListActivityV2,
                    (mAdapter.dataList[groupPosition] as ContactListItemWithLetter)?.list?.get(childPosition)?.user_id ?: 0, team_id
                )
                return true
            }
        })

        // Pull-to-refresh is enabled only while the list sits at its very top, so pulling down
        // inside a scrolled list scrolls it instead of refreshing.
        mContactList.setOnScrollListener(object :AbsListView.OnScrollListener{
            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
            }
            override fun onScroll(
                view: AbsListView,
                firstVisibleItem: Int,
                visibleItemCount: Int,
                totalItemCount: Int
            ) {
                // When firstVisibleItem is 0, child 0 is the first row on screen; a null child
                // (empty list) also counts as being at the top.
                val firstView = view.getChildAt(firstVisibleItem)
                if (firstVisibleItem == 0 && (firstView == null || firstView.top == 0)){
                    mRefreshLayout.isEnabled = true;
                } else {
                    mRefreshLayout.isEnabled = false;
                }
            }
        })
    }

    /**
     * Linear scan that returns the first matching group index or -1. In profession mode, the group
     * label is converted to pinyin and its uppercase first letter is compared, so a profession
     * whose pinyin starts with "g" answers "G". In letter mode, the label itself, such as "B", is
     * compared.
     */
    private fun getPositionForSection(section: String): Int {
        for (index in 0 until mAdapter.dataList.size){
            if(team_type == 2){
                //用拼音首字母匹配
                val pinyin = PinyinUtils.getPingYin(
                    (mAdapter.dataList[index] as ContactListItemWithLetter)?.sortLetter ?: ""
                )
                val firstStr = pinyin.substring(0,1).toUpperCase()
                if(firstStr.contains(section)){
                    return index;
                }
            }else{
                val sortStr =
                    (mAdapter.dataList[index] as ContactListItemWithLetter)?.sortLetter ?: ""
                if(sortStr.contains(section)){
                    return index
                }
            }
        }
        return -1;
    }

    private fun popUpChargeProtect(data:ContactItem){
        // Contacts with is_open equal to 1 get no dialog.
        when(data.is_open){
            1 -> {
                return
            }
        }
        val layout = layoutInflater.inflate(R.layout.contact_charge_protect,null)
        val dialog = showDialog(layout)
        val addMoney = layout.findViewById<EditText>(R.id.edit_add_money)
        val hostMoney = layout.findViewById<EditText>(R.id.edit_host_money)
        val cancel = layout.findViewById<TextView>(R.id.cancel)
        val ok = layout.findViewById<TextView>(R.id.ok)
        val placeHolder = layout.findViewById<View>(R.id.placeHolder)
        //输入框过滤器
        addMoney.filters = arrayOf(CashInputFilter())
        hostMoney.filters = arrayOf(CashInputFilter())

        // On every layout pass, sizes the placeholder to the window height hidden below the
        // visible frame, pushing the fields above the keyboard. For example, a root height of 2000
        // and a visible bottom of 1200 give a placeholder of 800.
        val parent = addMoney.parent as View?
        parent!!.viewTreeObserver.addOnGlobalLayoutListener(object :ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                val r = Rect()
                parent.getWindowVisibleDisplayFrame(r)
                //rootView高度减去可视区域底部，即被遮挡的高度
                var visibleHeight = window.decorView.rootView.height - r.bottom
                var layoutParam = placeHolder.layoutParams as LinearLayout.LayoutParams
                layoutParam.height = visibleHeight
                placeHolder.layoutParams = layoutParam
            }
        })

        // Both button listeners receive the shown dialog; confirm also gets both amount fields and
        // the contact.
        cancel.setOnClickListener(object : ChargeProtectCancelListener(dialog){

        })

        ok.setOnClickListener(object : ChargeProtectConfirmListener(this,addMoney,hostMoney,data,dialog){

        })
    }

    private fun popUpAssess(data:ContactItem){
        // The presenter fetches the assessment items and hands them to an AssessCallback built
        // with this activity and the contact.
        presenter.getAssess(object :AssessCallback(this,data){})
    }

    /**
     * Fills a fixed grid of six TextViews with up to six assessments. With 8 items, only the first
     * six are shown. With 3 items, cells 3 to 5 throw an index error that is caught and hides
     * them. Cells with an empty info text are hidden as well.
     */
    fun updateAssess(layout:View,assess:List<AssessItem>){
        var itemCount = if(assess.size >6){
            6
        }else{
            assess.size
        }

        val assessList = assess.slice(IntRange(0,itemCount - 1))
        var grid = layout.findViewById<GridLayout>(R.id.gridLayout)
        mSelectAssess.clear()
        // The first item's id starts out selected, so a first tap on that cell removes it from the
        // selection.
        mSelectAssess.add(assess[0].id ?: -1)
        for(i in 0..5){
            val childView = grid.getChildAt(i) as TextView
            try {
                var assessStr = assessList[i].info
                if(assessStr.isNullOrEmpty()){
                    childView.visibility = View.INVISIBLE
                }else{
                    childView.visibility = View.VISIBLE
                    childView.text = assessList[i].info
                    // Each tap toggles the item's id in mSelectAssess and swaps the background to
                    // match; a null id is stored as -1.
                    childView.setOnClickListener(object : View.OnClickListener{
                        override fun onClick(v: View?) {
                            if(mSelectAssess.contains(assessList[i].id)){
                                mSelectAssess.remove(assessList[i].id ?: -1)
                                childView.setBackgroundResource(R.drawable.comment_unselect)
                            }else{
                                mSelectAssess.add(assessList[i].id ?: -1)
                                childView.setBackgroundResource(R.drawable.comment_select)
                            }
                        }
                    })
                }
            }catch (e:Exception){
                childView.visibility = View.INVISIBLE
            }
        }
    }

    private fun initEvent(){
        mBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        // Passes the team id, the current title, the unsorted contacts as JSON and the team type
        // to the settings screen.
        mSetting.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                var intent = Intent(this@ContactListActivityV2, ContactGroupSettingActivity::class.java)
                intent.putExtra("team_id",team_id)
                intent.putExtra("team_title",mTvTitle.text)
                intent.putExtra("team_data",mOriginList.toJson())
                intent.putExtra("team_type",team_type)
                startActivity(intent)
            }
        })
    }
    /**
     * A refresh clears the current groups, while a non-refresh load appends to them. mOriginList
     * is replaced on every call.
     */
    override fun loadSuccess(dataList: List<ContactItem>, isRefresh: Boolean) {
        hideProgress()
        if(isRefresh){
            mAdapter.dataList.clear()
        }
        mOriginList.clear()
        mOriginList.addAll(dataList)
        if(team_type == 2){
            // Sorts dataList in place; mOriginList was filled before this, so it keeps the
            // delivered order.
            Collections.sort(dataList,ContactItemComparator())
            var filterList = mutableListOf<ContactListItemWithLetter>()
            // Contacts with empty names are skipped. Others go into one group per profession_id,
            // labelled with profession_name, in order of first appearance. For example, ids [3, 5,
            // 3] give groups 3 (two contacts) and 5.
            dataList.filter {
                !it.user_name.isNullOrEmpty()
            }.forEach {
                if(filterList.map { letter -> return@map letter.sortId }.contains(it.profession_id)){
                    filterList.filter { letter -> letter.sortId?.equals(it.profession_id) == true }.forEach { item -> item.list?.add(it) }
                }else{
                    var contactItem = ContactListItemWithLetter()
                    contactItem.sortId = it.profession_id
                    contactItem.sortLetter = it.profession_name
                    contactItem.list = arrayListOf()
                    contactItem.list?.add(it)
                    filterList.add(contactItem)
                }
            }
            mAdapter.dataList.addAll(filterList)
            mAdapter.notifyDataSetChanged()
        }else{
            // Builds 27 buckets, A to Z and then "#". Each non-empty name goes to the bucket of
            // its uppercase first pinyin character, and anything outside A–Z goes to "#". For
            // example, a name starting with "7" lands in "#".
            var filterList = mutableListOf<ContactListItemWithLetter>()
            (0..25).forEach {
                var letterItem = ContactListItemWithLetter()
                letterItem.sortLetter = 'A'.plus(it).toString()
                letterItem.list = mutableListOf()
                filterList.add(letterItem)
            }
            var letterItem = ContactListItemWithLetter()
            letterItem.sortLetter = "#"
            letterItem.list = mutableListOf()
            filterList.add(letterItem)
            dataList.forEach {
                if(!it.user_name.isNullOrEmpty()){
                    val pinyin = PinyinUtils.getPingYin(it?.user_name)
                    val firstStr = pinyin.substring(0,1).toUpperCase()
                    //非字母开头的归入 #
                    val sortStr = if (firstStr[0] in 'A'..'Z') firstStr else "#"
                    filterList.forEach {kit ->
                        if(kit.sortLetter == sortStr){
                            kit.list?.add(it)
                        }
                    }
                }
            }
            // Empty buckets are removed walking backwards, so each removeAt does not shift the
            // indices still to be visited.
            for(index in filterList.size-1 downTo 0){
                if(filterList[index].list?.size == 0){
                    filterList.removeAt(index)
                }
            }
            mAdapter.dataList.addAll(filterList)
            mAdapter.notifyDataSetChanged()
        }
        // Expands every group so contacts are visible without tapping a header.
        for(index in 0 until mAdapter.dataList.size){
            mContactList.expandGroup(index)
        }
        mContactList.setOnGroupClickListener(GroupClickListener)
        mContactList.visibility = View.VISIBLE
        mLetterView.visibility = View.VISIBLE
        mTvEmpty.visibility = View.GONE
        mTvError.visibility = View.GONE
    }

    /**
     * The error view replaces the list only when nothing is loaded yet; a failed refresh keeps the
     * previous contacts on screen.
     */
    override fun loadFail() {
        hideProgress()
        if (mAdapter.dataList.isEmpty()){
            mContactList.visibility = View.GONE
            mLetterView.visibility = View.GONE
            mTvEmpty.visibility = View.GONE
            mTvError.visibility = View.VISIBLE
        }
    }

    /**
     * Like loadFail, the empty view is shown only if no groups are already displayed.
     */
    override fun loadEmpty() {
        hideProgress()
        if (mAdapter.dataList.isEmpty()) {
            mContactList.visibility = View.GONE
            mLetterView.visibility = View.GONE
            mTvEmpty.visibility = View.VISIBLE
            mTvError.visibility = View.GONE
        }
    }

    private fun initSearch(){
        // Switching between normal and search mode is delegated to SearchModeSwitchListener with
        // this activity.
        mSearchLayout.setModeSwitchListener(SearchModeSwitchListener(this))
        mSearchAdapter = RecyclerAdapter(this, SearchItemRenderer(this))
        // Tapping a search result opens that user's page, falling back to user id 0 when the item
        // or id is null.
        mSearchAdapter.setOnItemClick { v, i ->
            UserCenterActivity.startActivity(
                this@ContactListActivityV2,
                mSearchAdapter.getItem(i)?.user_id ?: 0,team_id
            )
        }
        mSearchList.layoutManager = LinearLayoutManager(this)
        mSearchList.adapter = mSearchAdapter
        mSearchList.addItemDecoration(SpaceDecoration(0))
    }

    /**
     * Builds a full-width dialog placed at the bottom by setting y to the display height. It shows
     * the dialog at once, can be dismissed by tapping outside, and returns it so callers can wire
     * its buttons.
     */
    internal fun showDialog(layout:View):Dialog{
        val addChargeDialog = CloseInputDialog(this,R.style.transparentFrameWindowStyle)
        addChargeDialog.setContentView(layout, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        val window = addChargeDialog.window
        window!!.setWindowAnimations(R.style.main_menu_animstyle)
        val lp = window?.attributes
        lp?.x = 0 //新位置x坐标
        lp?.y = windowManager.defaultDisplay.height
        lp?.width = ViewGroup.LayoutParams.MATCH_PARENT //宽度
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT //高度
        addChargeDialog.onWindowAttributesChanged(lp)
        addChargeDialog.setCanceledOnTouchOutside(true)
        addChargeDialog.show()
        return addChargeDialog
    }

    /**
     * Reacts only to Int arguments equal to team_id. A quit notice closes the screen, and a member
     * update reloads the list as a refresh.
     */
    override fun update(o: Observable?, arg: Any?) {
        if(o is QuitObservable){
            if(arg is Int)
                if(arg == team_id){
                    finish()
                }
        }
        if(o is MemberUpdateObservable){
            if(arg is Int){
                if(arg == team_id){
                    presenter.getCotactList(team_id,team_type,true)
                }
            }
        }
    }
}
