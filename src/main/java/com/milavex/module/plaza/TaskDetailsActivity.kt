/*
 * Shows one task's details as a single scrolling list of up to three sections and keeps a tab
 * strip in step with that list. The sections are a header with price and company, the steps with
 * their description, and the comments. onCreate builds the list, the tabs and the click handlers,
 * then asks the presenter for the task. getDetailSuccess rebuilds the first two sections and only
 * then requests comments, which getCommentList appends as the third. A ViewPager driven by
 * EmptyAdapter acts only as the tab index: scrolling the list moves the pager, choosing a tab
 * scrolls the list, and pageFromScroll stops the two from driving each other.
 */
package com.milavex.module.plaza

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bennyhuo.tieguanyin.annotations.Builder
import com.bennyhuo.tieguanyin.annotations.Required
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lxj.androidktx.AndroidKtxConfig
import com.lxj.androidktx.core.gone
import com.netease.nim.uikit.api.NimUIKit
import com.uber.baselibrary.common.BaseRefreshActivity
import com.uber.baselibrary.common.RefreshConfig
import com.uber.baselibrary.expansion.loadUrl
import com.uber.baselibrary.util.MoneyUtils
import com.uber.baselibrary.util.SetStatusBarColor
import com.uber.baselibrary.widget.PagerIndicator
import com.uber.baselibrary.widget.RecyclerAdapter
import com.uber.baselibrary.widget.RecyclerHolder
import com.milavex.R
import com.milavex.bean.myself.User
import com.milavex.bean.plaza.CommentList
import com.milavex.bean.plaza.DetailInfo
import com.milavex.bean.plaza.DetailService
import com.milavex.bean.plaza.ProductDetailBean
import com.milavex.bean.plaza.Step
import com.milavex.bean.plaza.TaskComment
import com.milavex.bean.plaza.TaskDetail
import com.milavex.presenter.plaza.TaskDetailPresenter
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.android.synthetic.main.activity_product_details.*

@Builder
class TaskDetailsActivity : BaseRefreshActivity<TaskDetailPresenter>(), View.OnClickListener {

    // Set through the generated builder and required by it; every presenter call and the full
    // comment screen use this same id.
    @Required
    var task_id: Int = 0
    // Local copy of the collection state: it is seeded from is_store on each load and flipped by
    // collectChange, and it decides which toolbar icon is shown.
    private var collected = false
    // True only while onScrolled moves the pager itself, so that onPageSelected can tell that
    // change apart from a tab the user picked.
    private var pageFromScroll = false
    // Null until the first load succeeds, so until then the order button does nothing and the call
    // button reports a missing phone number.
    private var taskDetail: TaskDetail? = null           //商品数据
    // Read only by the advisory click; while it is null that click does nothing at all.
    var userDetail: User? = null            //用户信息
    private lateinit var detailAdapter: DetailAdapter
    override var page: Int = 1               //页码
    // The same list object is the adapter's backing data, so its positions are the tab positions:
    // 0 is the header, 1 the details and 2 the comments.
    private val detailData: MutableList<ProductDetailBean> by lazy { arrayListOf<ProductDetailBean>() }
    // One title per list section, in the same order as detailData, because tab N and list item N
    // are treated as one and the same.
    private val tabs: Array<String> by lazy {
        resources.getStringArray(R.array.task_detail_type)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_details)
        SetStatusBarColor(this, R.color.white)

        // initList must run before initListener, which reads the lateinit detailAdapter; in the
        // other order that read would throw UninitializedPropertyAccessException.
        initList()
        initTab()
        initListener()

        // First load of the task; pull-to-refresh repeats the same request through doRefresh.
        presenter.getTaskDetail(task_id)
    }

    private fun initList() {
        detailAdapter = DetailAdapter(detailData)
        productDetail.layoutManager = LinearLayoutManager(this)
        productDetail.adapter = detailAdapter
        // Keeps the tab strip on the section whose top is on screen, as scrolling goes on.
        productDetail.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val firstVisibleItemPosition =
                    layoutManager.findFirstVisibleItemPosition()
                // For example, once the header scrolls away the first visible item is 1 while the
                // pager is still on 0, so the pager jumps to 1 without animation.
                if (firstVisibleItemPosition != emptyPager.currentItem) {
                    pageFromScroll = true
                    emptyPager.setCurrentItem(firstVisibleItemPosition, false)
                    pageFromScroll = false
                }
                // The logging below runs only when INFO is loggable for loggerTag and changes no
                // state.
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(
                        loggerTag, "dy:" + dy + "  =====" +
                                layoutManager.findFirstCompletelyVisibleItemPosition()
                                + "======>" +
                                layoutManager.findFirstVisibleItemPosition()
                                + "======>" +
                                layoutManager.findLastCompletelyVisibleItemPosition() + "===" +
                                layoutManager.findLastVisibleItemPosition()
                    )
                }
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    // getChildAt gives null when fewer children are attached, and the safe call
                    // then logs "null" instead of throwing.
                    Log.i(loggerTag, "item1 top:" + recyclerView.getChildAt(0)?.top)
                }
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, "item2 top:" + recyclerView.getChildAt(1)?.top)
                }

                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, "item3 top:" + recyclerView.getChildAt(2)?.top)
                }
            }
        })
    }

    private fun initTab() {

        // The pager holds one page per tab title; the tab strip reads its position and the list
        // drives it.
        emptyPager.adapter = EmptyAdapter(supportFragmentManager, tabs)
        seniorityTabs.setViewPager(emptyPager)
        seniorityTabs.setTabViewFactory(object : PagerIndicator.TabViewFactory {
            override fun addTabs(parent: ViewGroup?, currentItemPosition: Int) {
                // The parent is cleared first so that repeated addTabs calls rebuild the tabs
                // instead of adding them again.
                parent?.removeAllViews()
                for (i in tabs.indices) {
                    val tabItem =
                        layoutInflater.inflate(R.layout.tab_seniority, parent, false)
                    tabItem.findViewById<TextView>(R.id.indicatorTv).text = tabs[i]
                    parent?.addView(tabItem)
                }
            }
        })
        seniorityTabs.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // The reverse link: picking tab N scrolls the list to item N. Pages selected from
            // onScrolled are skipped, so the list is not moved while the user scrolls it.
            override fun onPageSelected(position: Int) {
                if (!pageFromScroll) productDetail.scrollToPosition(position)
            }
        })
    }

    // Load-more is turned off because the whole task arrives in one response, which is also why
    // doLoadMore is left empty.
    override fun initRefreshConfig(): RefreshConfig? {
        return RefreshConfig.getDefault().apply {
            isLoadMoreEnable = false
        }
    }

    // A refresh reloads the whole detail; getDetailSuccess then clears the list, so the sections
    // are rebuilt rather than doubled.
    override fun doRefresh() {
        presenter.getTaskDetail(task_id)
    }

    override fun doLoadMore() {

    }

    private fun initListener() {
        toolbar_back.setOnClickListener(this)
        toolbar_menu.setOnClickListener(this)
        order.setOnClickListener(this)
        callPhone.setOnClickListener(this)
        advisory.setOnClickListener(this)

        /**
         * 全部评论
         */
        detailAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.allEvaluation -> {
                    // Opens the full comment list for this same task_id; the clicks reach here
                    // only for views that convert registered with addOnClickListener.
                    AllTaskCommentActivityBuilder.builder(task_id).start(this)
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.toolbar_back -> onBackPressed()
            R.id.toolbar_menu -> {
                // Only sends the request; the icon changes later, when collectChange runs.
                presenter.taskCollect(task_id)
            }
            R.id.order -> {//下单
                // Ignored until a detail has loaded and taskDetail is set.
                taskDetail?.let {
                    startTaskReleaseActivity(it)
                }
            }
            R.id.advisory -> {//咨询
                // An empty accid shows an error, while a null accid, or a null userDetail, skips
                // both branches and does nothing.
                if (userDetail?.accid?.isEmpty() == true) {
                    showError(null, "未公开联系方式")
                    return
                }
                if (userDetail?.accid != null) {
                    NimUIKit.startP2PSession(this@TaskDetailsActivity, userDetail?.accid!!)
                }
            }
            R.id.callPhone -> {//拨打电话
                // A null or empty phone shows an error; otherwise a number such as 123 becomes
                // "tel:123", which opens the dialer with the number filled in and does not place
                // the call.
                var phoneNum = taskDetail?.phone
                if (phoneNum.isNullOrEmpty()) {
                    showError(null, "没有找到发布人的电话")
                    return
                }
                val intent = Intent(Intent.ACTION_DIAL)
                intent.data = Uri.parse("tel:$phoneNum")
                startActivity(intent)
            }
        }
    }

    /**
     * 获取商品详情成功
     */
    fun getDetailSuccess(detail: TaskDetail) {
        // Stored before notifyDataSetChanged because convert reads is_interview from this field
        // when it binds the header and each step price.
        this.taskDetail = detail
        getDataEnd()
        // Clearing also removes any earlier comment section, which comes back once the new comment
        // request has been answered.
        detailData.clear()
        detailData.add(
            DetailService(
                detail.company_name,
                detail.company_pic,
                detail.company_register_time,
                detail.id,
                detail.pic,
                detail.price,
                detail.sale_count,
                detail.store_count,
                detail.task_count,
                detail.title,
                detail.type,
                detail.user_id
            )
        )
        detailData.add(DetailInfo(detail.step, detail.info, detail.user_id))
        detailAdapter.notifyDataSetChanged()
        // Only 1 counts as collected; any other value shows the uncollected icon.
        collected = detail.is_store == 1
        toolbar_menu.setImageResource(if (detail.is_store == 1) R.mipmap.icon_collection else R.mipmap.icon_uncollection)
        // Comments are requested only after the detail has arrived, so the comment section is
        // appended after the two detail sections.
        presenter.getTaskCommentList(task_id)
    }

    //任务评论列表
    fun getCommentList(comments: List<TaskComment>) {
        // Appends and does not clear; the ordering relies on getDetailSuccess having just reset
        // the list to its two sections.
        detailData.add(CommentList(comments))
        detailAdapter.notifyDataSetChanged()
    }

    //收藏或取消收藏
    fun collectChange() {
        // Flips the local state instead of reading it back from the server, so each call toggles
        // the icon once.
        collected = !collected
        toolbar_menu.setImageResource(if (collected) R.mipmap.icon_collection else R.mipmap.icon_uncollection)
    }


    // convert casts each item by its view type, so each bean's item type must match the number
    // registered here for its layout.
    inner class DetailAdapter(data: MutableList<ProductDetailBean>) :
        BaseMultiItemQuickAdapter<ProductDetailBean, BaseViewHolder>(data) {
        private lateinit var processAdapter: RecyclerAdapter<Step>
        private lateinit var commentAdapter: RecyclerAdapter<TaskComment>

        init {
            // 1 is the header, 2 the steps with their description, and 3 the comments.
            addItemType(1, R.layout.item_product_service)
            addItemType(2, R.layout.item_service_detail)
            addItemType(3, R.layout.item_service_evaluation)
        }

        @SuppressLint("SetTextI18n")
        override fun convert(helper: BaseViewHolder, item: ProductDetailBean?) {
            when (helper.itemViewType) {
                1 -> {
                    item as DetailService
                    helper.getView<ImageView>(R.id.serviceBanner).loadUrl(item.pic)
                    helper.getView<TextView>(R.id.serviceTitle).text = item.title
                    // When is_interview is 1 a fixed text replaces the price; otherwise price is
                    // parsed as an Int, and a null or non-numeric value gives 0 before FenToYuan.
                    helper.getView<TextView>(R.id.serviceCharge).text =
                        if (taskDetail?.is_interview == 1) "面谈" else "￥${
                            MoneyUtils.FenToYuan(item.price?.toIntOrNull() ?: 0)
                        }"
                    helper.getView<TextView>(R.id.totalSalesNum).text = "${item.sale_count}"
                    helper.getView<TextView>(R.id.numberOfCollections).text = "${item.store_count}"
                    helper.getView<CircleImageView>(R.id.logoImage)
                        .loadUrl(item.company_pic, 0, R.mipmap.icon_default_avatar)
                    helper.getView<TextView>(R.id.theShopSName).text = item.company_name
                    // Type 1 selects the product wording for the count and the label below, and
                    // any other type selects the service wording.
                    helper.getView<TextView>(R.id.numberOfProducts).text =
                        if (item.type == 1) "共${item.task_count}个商品" else "共${item.task_count}项服务"
                    helper.getView<TextView>(R.id.companyInfo).text = item.company_register_time
                    helper.getView<TextView>(R.id.merchantLabel).text =
                        if (item.type == 1) "商品" else "服务"
                }
                2 -> {
                    item as DetailInfo
                    val processList = helper.getView<RecyclerView>(R.id.processList)
                    helper.getView<TextView>(R.id.detailInfo).text = item.info
                    //流程列表
                    processAdapter =
                        RecyclerAdapter<Step>(AndroidKtxConfig.context) { _a: RecyclerAdapter<Step>, _parent: ViewGroup, _viewType: Int ->
                            object : RecyclerHolder<Step>(
                                _a.getView(
                                    R.layout.item_service_process_list,
                                    _parent
                                )
                            ) {
                                @SuppressLint("SetTextI18n")
                                override fun setData(_view: View, _data: Step, _position: Int) {
                                    _view.findViewById<TextView>(R.id.processNumber).text =
                                        "${_data.floor}"
                                    _view.findViewById<TextView>(R.id.processName).text = _data.info
                                    // Priced in the same way as the header: is_interview 1 shows a
                                    // fixed text, and otherwise an unparsable price counts as 0.
                                    _view.findViewById<TextView>(R.id.step_price).text =
                                        "价格：${
                                            if (taskDetail?.is_interview == 1) "面谈" else
                                                MoneyUtils.FenToYuan(_data.price.toIntOrNull() ?: 0) + "元"
                                        }"
                                    // Only status 2 leaves the status and number views enabled;
                                    // statuses other than 0, 1 and 2 set nothing, so a recycled
                                    // view keeps the look of its last binding.
                                    when (_data.status) {
                                        0 -> {
                                            _view.findViewById<TextView>(R.id.processStatus).text =
                                                "未开始"
                                            _view.findViewById<TextView>(R.id.processStatus).isEnabled =
                                                false
                                            _view.findViewById<TextView>(R.id.processNumber).isEnabled =
                                                false
                                            // Hidden for steps that are not finished; status 1
                                            // makes it visible again.
                                            _view.findViewById<TextView>(R.id.completeTime).gone()
                                        }
                                        1 -> {
                                            _view.findViewById<TextView>(R.id.processStatus).text =
                                                "已完成"
                                            _view.findViewById<TextView>(R.id.processStatus).isEnabled =
                                                false
                                            _view.findViewById<TextView>(R.id.processNumber).isEnabled =
                                                false
                                            // A completed step shows its finish time. The other
                                            // statuses hide the completeTime view, so it is made
                                            // visible again here for a recycled view.
                                            _view.findViewById<TextView>(R.id.completeTime).text =
                                                _data.over_time
                                            _view.findViewById<TextView>(R.id.completeTime).visibility =
                                                View.VISIBLE
                                        }
                                        2 -> {
                                            _view.findViewById<TextView>(R.id.processStatus).text =
                                                "进行中"
                                            _view.findViewById<TextView>(R.id.processStatus).isEnabled =
                                                true
                                            _view.findViewById<TextView>(R.id.processNumber).isEnabled =
                                                true
                                            _view.findViewById<TextView>(R.id.completeTime).gone()
                                        }
                                    }

                                }
                            }
                        }
                    processList.layoutManager = LinearLayoutManager(processList.context)
                    processList.adapter = processAdapter
                    // The step rows come from item.step, which getDetailSuccess copied from the
                    // loaded detail.
                    processAdapter.refreshData(item.step)
                }
                3 -> {
                    item as CommentList
                    val evaluationList = helper.getView<RecyclerView>(R.id.evaluationList)
                    // Built the same way as the step list: a new adapter on every bind, fed from
                    // item.list.
                    commentAdapter =
                        RecyclerAdapter<TaskComment>(AndroidKtxConfig.context) { _a: RecyclerAdapter<TaskComment>, _parent: ViewGroup, _viewType: Int ->
                            object : RecyclerHolder<TaskComment>(
                                _a.getView(
                                    R.layout.item_task_detail_evaluation_list,
                                    _parent
                                )
                            ) {

                                override fun setData(
                                    _view: View,
                                    _data: TaskComment,
                                    _position: Int
                                ) {
                                    // A null picture is passed on as an empty string, with the
                                    // default avatar as the fallback image.
                                    _view.findViewById<CircleImageView>(R.id.commentatorAvatar)
                                        .loadUrl(
                                            _data.usr_pic ?: "",
                                            0,
                                            R.mipmap.icon_default_avatar
                                        )
                                    _view.findViewById<TextView>(R.id.commentatorName).text =
                                        _data.user_name
                                    _view.findViewById<TextView>(R.id.comments).text =
                                        _data.comment_info
                                }
                            }
                        }
                    evaluationList.layoutManager = LinearLayoutManager(evaluationList.context)
                    evaluationList.adapter = commentAdapter
                    commentAdapter.refreshData(item.list)
                    // Registers the "all comments" view so that a tap on it reaches the item-child
                    // listener set up in initListener.
                    helper.addOnClickListener(R.id.allEvaluation)
                }
            }
        }

    }
}
