/*
 * Shows the signed-in user's recent conversations from the NIM SDK, pins three fixed contact ids
 * to the top and orders the rest by pin flag and then by newest time. The presenter fills the list
 * through getListSuccess or getListError, and SDK observers keep it current: recent-contact
 * changes are merged in place, deletions trigger a full reload, and incoming @-messages for teams
 * are cached until the next merge marks those sessions. Observers are registered in onViewCreated
 * and unregistered in onDestroy. Tapping a row opens the matching screen, and a long press offers
 * pin or delete. A nested holder renders team search results.
 */
package com.milavex.module.message

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.lxj.androidktx.core.gone
import com.lxj.androidktx.core.postDelay
import com.lxj.androidktx.core.toJson
import com.lxj.androidktx.core.visible
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.business.recent.TeamMemberAitHelper
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.uber.baselibrary.common.BaseRefreshFragment
import com.uber.baselibrary.common.RefreshConfig
import com.uber.baselibrary.expansion.loadUrl
import com.uber.baselibrary.util.SetStatusBarColor
import com.uber.baselibrary.widget.RecyclerAdapter
import com.uber.baselibrary.widget.RecyclerHolder
import com.milavex.AppContext
import com.milavex.R
import com.milavex.bean.plaza.UberTemItem
import com.milavex.module.message.im.startTeamInfoActivity
import com.milavex.module.plaza.SearchActivity
import com.milavex.presenter.message.MessagePresenter
import de.hdodenhof.circleimageview.CircleImageView

/**
 * 消息
 */
class MessageMainFragment : BaseRefreshFragment<MessagePresenter>() {
    //会话列表适配器
    private lateinit var conversationAdapter: RecyclerAdapter<RecentContact>
    private var mContext: Context? = null;
/**
     * 最近联系人列表数据改变监听
     */
    private var messageObserver: Observer<List<RecentContact>> = object : Observer<List<RecentContact>> {
        override fun onEvent(recentContacts: List<RecentContact>?) {
            onRecentContactChanged(recentContacts!!)
        }
    }

    /**
     * Holds @-messages per session id, filled by messageReceiverObserver and read then emptied by
     * onRecentContactChanged, so a cached @-message only affects the next merge.
     */
    private val cacheMessages: HashMap<String, Set<IMMessage>> = HashMap()

    /**
     * 最近联系人列表消息接收监听
     */
    private val messageReceiverObserver: Observer<List<IMMessage>> = object : Observer<List<IMMessage>> {
        override fun onEvent(imMessages: List<IMMessage>?) {
            if (imMessages != null) {
                for (imMessage in imMessages) {
                    if (!TeamMemberAitHelper.isAitMessage(imMessage)) {
                        continue
                    }
                    // The stored set is read-only, so it is copied into a mutable set, the message
                    // is added and the copy is stored back under the same session id; a HashSet
                    // drops a message that is already present.
                    var cacheMessageSet: MutableSet<IMMessage>? = cacheMessages.get(imMessage.sessionId)?.toMutableSet()
                    if (cacheMessageSet == null) {
                        cacheMessageSet = HashSet()
                        cacheMessages.put(imMessage.sessionId, cacheMessageSet)
                    }
                    cacheMessageSet.add(imMessage)
                    cacheMessages.put(imMessage.sessionId, cacheMessageSet)
                }
            }
        }
    }

    /**
     * 初始化列表
     */
    private fun initList() {
        //会话列表适配器
        conversationAdapter = RecyclerAdapter(requireActivity(), { _adapter, _parent, _ ->
            val itemView = _adapter.getView(R.layout.item_uber_conversation_list, _parent)
            //列表项
            MessageHolder(itemView)
        })
        // The three fixed contact ids open their own screens; every other row opens a chat by
        // session type.
        conversationAdapter.onItemClick = { _, position ->
            //打开聊天页面
            val item = conversationAdapter.dataList[position!!]
            when (item.contactId) {
                //新的朋友
                "8f485824b8f12330" -> {
                    this.requireActivity().startNewFriendActivity((item as RecentContact).contactId)
                }

                //系统消息
                "46afe495fe5542fd" -> {
                    val intent = Intent(requireActivity(), SystemMsgActivity::class.java)
                    requireActivity().startActivity(intent)
                }

                //助手
                "9cfe04c9da8061c5" -> {
                    this.requireActivity().startMsgAssistantActivity((item as RecentContact).contactId)
                }
              else ->{
                  // Only P2P and Team sessions open a chat; a tap on any other session type does
                  // nothing.
                  when{
                      item.sessionType == SessionTypeEnum.P2P ->{
                          NimUIKit.startP2PSession(activity, item.contactId);
                      }

                      item.sessionType == SessionTypeEnum.Team ->{//群聊入口
                          NimUIKit.startTeamSession(activity, item.getContactId());
                      }
                  }
              }
            }
        }

        // Returning true consumes the long press once the menu is shown; the three fixed ids
        // return false, so they get no menu.
        conversationAdapter.onItemLongClick = { view, position ->
            val item = conversationAdapter.dataList[position!!]
            //静止长按系统消息
            if ((item.contactId != "9cfe04c9da8061c5")
                    && (item.contactId != "46afe495fe5542fd")
                    && (item.contactId != "8f485824b8f12330")) {
                //置顶该聊天
                val tag = if (item.isTagSet(1)){"取消置顶"}else{"置顶该聊天"}
                var dialog = MaterialDialog(requireActivity())
                dialog.listItems(
                        items = listOf(tag,"删除"),
                        selection = { dialog, index, text ->
                            if(index==0){
                                // Bit 1 of the contact tag is the pin flag; flipping it and saving
                                // through updateRecent before reloading lets the sort move the
                                // row.
                                if (item.isTagSet(1)) {
                                    item.removeTag(1)
                                } else {
                                    item.addTag(1)
                                }
                                NIMClient.getService(MsgService::class.java).updateRecent(item);
                                presenter.getConversationList()
                            }
                            if(index==1){
                                ///删除
                                presenter.deleteRecentContact(
                                        item.contactId,
                                        item.sessionType
                                )
                            }
                        }
                )
                dialog.show()
                true
            }else{
                // The three fixed contacts cannot be pinned or deleted.
                false
            }
        }
        //滚动列表
        view!!.findViewById<RecyclerView>(R.id.conversationList).apply {
            layoutManager = LinearLayoutManager(this@MessageMainFragment.requireActivity())
            adapter = conversationAdapter
            // The divider is added only when the drawable resolves; without it the list has no
            // separators.
            val divider = requireActivity().getDrawable(R.drawable.conversation_list_divider)
            if (divider != null) {
                //加分割线
                val itemDecoration = DividerItemDecoration(this@MessageMainFragment.requireActivity(), DividerItemDecoration.VERTICAL)
                itemDecoration.setDrawable(divider)
                addItemDecoration(itemDecoration)
            }
        }
    }

    override fun doLoadMore() {
    }

    override fun getContainerViewId(): Int {
        return R.layout.fragment_message_main
    }

    /**
     * Paging is fixed at page 1, and any value the base class writes is discarded.
     */
    override var page: Int
        get() = 1
        set(value) {}

    override fun initRefreshConfig(): RefreshConfig? {
        return null
    }

    /**
     * initList must run before the first load and before observers are registered, because
     * getListSuccess and onRecentContactChanged both use conversationAdapter.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initToolBar(false, resources.getString(R.string.message_title))
        initList()
        mContext = this@MessageMainFragment.requireActivity()
        //获取当前登录用户的最近联系人列表
        presenter.getConversationList()
        //注册相关监听
        registerObservers(true)

        // The search screen is given UberTeamHolder and its row layout, so results are bound by
        // the nested holder below.
        requireView().findViewById<LinearLayout>(R.id.searchLayout)
            .setOnClickListener {
                SearchActivity.startSearch(
                    requireActivity(),
                    9,
                    UberTeamHolder::class.java,
                    R.layout.item_uber_open_team_list
                )
            }
    }

    override fun onResume() {
        super.onResume()
        // Sets the chatting account to "all" while this list is visible, and onPause sets it back
        // to none.
        NIMClient.getService(MsgService::class.java).setChattingAccount("all", SessionTypeEnum.None)
    }
    override fun onPause() {
        super.onPause()
        NIMClient.getService(MsgService::class.java).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the same three observers with register=false so the SDK stops calling back
        // into a destroyed fragment.
        registerObservers(false)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {

        } else {
            // The status bar colour is set only when the fragment is shown again.
            SetStatusBarColor(this@MessageMainFragment, R.color.white)
        }
    }

    /**
     * 获取数据成功，关闭刷新界面，填充列表
     */
    fun getListSuccess(list: MutableList<RecentContact>) {
        //关闭刷新
        getDataEnd()
        // Sorting is skipped for 0 or 1 items, since there is nothing to order.
        if (list.size > 1) {
            //排序"系统消息"永远置于最前面
            list.sortWith(Comparator { a, b ->
                when {
                    // Different ranks order by difference: the rank 0 id comes before rank 1, then
                    // rank 2, then all ordinary contacts (rank 3); two equal fixed ids compare as
                    // 0.
                    specialRank(a.contactId) != specialRank(b.contactId) -> specialRank(a.contactId) - specialRank(b.contactId)
                    specialRank(a.contactId) < 3 -> 0
                    (b.contactId == "9cfe04c9da8061c5") -> 1
                    (b.contactId == "46afe495fe5542fd") -> 1
                    (b.contactId == "8f485824b8f12330") -> 1
                    (a.contactId == "9cfe04c9da8061c5") -> -1
                    (a.contactId == "46afe495fe5542fd") -> -1
                    (a.contactId == "8f485824b8f12330") -> -1
                    (a.contactId == "9cfe04c9da8061c5")
                            && (b.contactId == "46afe495fe5542fd") -> 1
                    (a.contactId == "9cfe04c9da8061c5")
                            && (b.contactId == "8f485824b8f12330") -> 1
                    (a.contactId == "8f485824b8f12330")
                            && (b.contactId == "46afe495fe5542fd") -> 1
                    else -> {
                        // For ordinary contacts the pin bit wins first: a.tag=1, b.tag=0 gives
                        // v1=1, returns -1, and a comes first.
                        val v1: Long = (a.tag and 1) - (b.tag and 1)
                        //置顶设置
                        if (v1 != 0L) {
                            if (v1 > 0) -1 else 1
                        } else {
                            //时间设置
                            val v2: Long = (a.time) - (b.time)
                            // With equal pin bits the newer contact comes first: a.time=2000,
                            // b.time=1000 gives v2=1000, returns -1, so the list runs newest to
                            // oldest.
                            when {
                                v2 == 0L -> 0
                                v2 > 0 -> -1
                                else -> 1
                            }
                        }
                    }
                }
            })
        }
        //设置数据
        conversationAdapter.refreshData(list)
        // layout_empty_error exists only after the errorStateLayout stub is inflated, so the first
        // empty result inflates the stub and later ones just toggle its visibility.
        if (conversationAdapter.dataList.isNotEmpty()) {
            requireView().findViewById<FrameLayout>(R.id.layout_empty_error)?.gone()
        } else {
            if(requireView().findViewById<FrameLayout>(R.id.layout_empty_error)==null){
                requireView().findViewById<ViewStub>(R.id.errorStateLayout).inflate()
            }else{
                requireView().findViewById<FrameLayout>(R.id.layout_empty_error).visible()
            }
        }
    }

    /**
     * 获取数据失败，关闭刷新界面
     */
    fun getListError() {
        getDataEnd()
        // On failure the error layout is inflated the first time only; if it is already present,
        // it is left in its current state.
        if(requireView().findViewById<FrameLayout>(R.id.layout_empty_error)==null){
            requireView().findViewById<ViewStub>(R.id.errorStateLayout).inflate()
        }
    }

    /**
     * 注册监听
     */
    private fun registerObservers(register: Boolean) {
        // The same call both adds and removes the three observers, depending on register.
        val service = NIMClient.getService(MsgServiceObserve::class.java)
        //收到消息
        service.observeReceiveMessage(messageReceiverObserver,register);
        //最近的联系人消息
        service.observeRecentContact(messageObserver, register);
        //删除会话
        service.observeRecentContactDeleted(deleteObserver, register);
    }

    /**
     * 刷新列表
     */
    override fun doRefresh() {
        //重新获取
        presenter.getConversationList()
    }

   /**
    * ORs the bits into tag: tag 0 with addTag(1) becomes 1, and tag 2 becomes 3.
    */
   fun RecentContact.addTag(tag: Long) {
        this.tag = this.tag or tag
    }

   /**
    * Clears only the given bits: tag 3 with removeTag(1) becomes 3 and inv(1), which is 2.
    */
   fun RecentContact.removeTag(tag: Long) {
        this.tag = this.tag and tag.inv()
    }

   /**
    * True only when all given bits are set: tag 3 with isTagSet(1) gives 3 and 1 equals 1, so it
    * is true; tag 2 gives 0, so it is false.
    */
   fun RecentContact.isTagSet(tag: Long): Boolean {
        return this.tag and tag == tag
    }

    /**
     * Both sort comparators use this rank to keep the three fixed ids in a set order ahead of all
     * ordinary contacts.
     */
    private fun specialRank(contactId: String?): Int = when (contactId) {
        "46afe495fe5542fd" -> 0
        "8f485824b8f12330" -> 1
        "9cfe04c9da8061c5" -> 2
        else -> 3
    }

    /**
     * Ignores which contact was deleted and reloads the whole list from the presenter.
     */
    private var deleteObserver = object : Observer<RecentContact?> {
        override fun onEvent(recentContact: RecentContact?) {
            presenter.getConversationList()
        }
    }

    /**
     * 会话对象列表回调，该回调是所有类型的最近联系人
     *
     * @param recentContacts 最近联系人列表，包括群聊和点对点会话
     */
    private fun onRecentContactChanged(recentContacts: List<RecentContact>) {
        // Runs the merge 200 ms later and stops if the view is already gone by then, since the
        // code below uses requireView and the adapter.
        postDelay(200L) {
            if (view == null) return@postDelay
            //判断新的会话是否在已有的列表当中
            for (recentContact: RecentContact in recentContacts) {
                var index: Int? = null
                // A row matches only when both contactId and sessionType are equal, so a P2P and a
                // team session with the same id stay separate rows.
                for (position in conversationAdapter.dataList.indices) {
                    if (recentContact.contactId == conversationAdapter.dataList[position].contactId
                            && recentContact.sessionType == conversationAdapter.dataList[position].sessionType) {
                        index = position
                        break
                    }
                }
                // 不管列表中有没有此最近联系人，先移除之前的
                if ((index ?: -1) >= 0) {
                    // The old row is removed and the new object appended, so the contact gets its
                    // latest data and the sort below puts it in place.
                    index?.let { conversationAdapter.dataList.removeAt(it) }
                }
                conversationAdapter.dataList.add(recentContact)
                //群会话是否被AIT
                if (recentContact.getSessionType() == SessionTypeEnum.Team && cacheMessages.get(recentContact.getContactId()) != null) {
                    // Marks a team session as @-ed using the messages cached for its id since the
                    // last merge.
                    TeamMemberAitHelper.setRecentContactAited(recentContact, cacheMessages.get(recentContact.getContactId()))
                }
            }
            // Clears the cache after every batch, including entries for sessions that were not in
            // this batch.
            cacheMessages.clear()
            // Uses the same ordering rules as getListSuccess, so a merged list and a freshly
            // loaded list sort the same way.
            conversationAdapter.dataList.sortWith(Comparator { a, b ->
                when {
                    specialRank(a.contactId) != specialRank(b.contactId) -> specialRank(a.contactId) - specialRank(b.contactId)
                    specialRank(a.contactId) < 3 -> 0
                    (b.contactId == "9cfe04c9da8061c5") -> 1
                    (b.contactId == "46afe495fe5542fd") -> 1
                    (b.contactId == "8f485824b8f12330") -> 1
                    (a.contactId == "9cfe04c9da8061c5") -> -1
                    (a.contactId == "46afe495fe5542fd") -> -1
                    (a.contactId == "8f485824b8f12330") -> -1
                    (a.contactId == "9cfe04c9da8061c5")
                            && (b.contactId == "46afe495fe5542fd") -> 1
                    (a.contactId == "9cfe04c9da8061c5")
                            && (b.contactId == "8f485824b8f12330") -> 1
                    (a.contactId == "8f485824b8f12330")
                            && (b.contactId == "46afe495fe5542fd") -> 1
                    else -> {
                        val v1: Long = (a.tag and 1) - (b.tag and 1)
                        //置顶设置
                        if (v1 != 0L) {
                            if (v1 > 0) -1 else 1
                        } else {
                            //时间设置
                            val v2: Long = (a.time) - (b.time)
                            when {
                                v2 == 0L -> 0
                                v2 > 0 -> -1
                                else -> 1
                            }
                        }
                    }
                }
            })
            conversationAdapter.dataList.distinct()
            // The full list is redrawn because rows may have been removed, appended and reordered;
            // the empty-state handling then works as in getListSuccess.
            conversationAdapter.notifyDataSetChanged()
            if (conversationAdapter.dataList.isNotEmpty()) {
                requireView().findViewById<FrameLayout>(R.id.layout_empty_error)?.gone()
            } else {
                if(requireView().findViewById<FrameLayout>(R.id.layout_empty_error)==null){
                    requireView().findViewById<ViewStub>(R.id.errorStateLayout).inflate()
                }else{
                    requireView().findViewById<FrameLayout>(R.id.layout_empty_error).visible()
                }
            }
        }
    }

    /**
     * Binds one team search result: avatar, name and time are shown, the content line is hidden,
     * and a tap opens the team info screen.
     */
    class UberTeamHolder(val item: View) : RecyclerHolder<UberTemItem>(item) {
        override fun setData(view: View, data: UberTemItem, position: Int) {
            //显示头像
            item.findViewById<CircleImageView>(R.id.conversationAvatar).loadUrl(data.pic, 0, R.mipmap.icon_default_avatar)
            //显示标题
            item.findViewById<TextView>(R.id.conversationTitle).text = data.name
            //隐藏内容
            item.findViewById<TextView>(R.id.conversationContent).gone()
            // 显示时间
            item.findViewById<TextView>(R.id.conversationTime).text = data.add_time
            System.out.println(data.toJson())
            //是否是官方群
            if(data.is_iden==1){
                // The certification label is shown only when is_iden is 1 and is hidden otherwise,
                // so recycled rows do not keep a stale badge.
                item.findViewById<TextView>(R.id.team_certification).visible()
                item.findViewById<TextView>(R.id.team_certification).text ="官方"
            }else{
                item.findViewById<TextView>(R.id.team_certification).gone()
            }
            //打开群资料页面
            item.setOnClickListener {
                // Passes both team_acc_id and team_id from the bound item to the team info screen.
                AppContext.startTeamInfoActivity(
                    1, data.team_acc_id,
                    data.team_id
                )
            }
        }
    }
}
