/*
 * Shows a list of nearby contacts with pull-to-refresh. Data is fetched through the presenter and
 * drawn through the LoadDataContract callbacks. onCreate builds the views and adapter, wires the
 * events, then shows progress and asks for the first load. The presenter answers with loadSuccess,
 * loadEmpty or loadFail. Each hides progress and picks which of list, empty view and error view is
 * visible. The adapter's dataList is the state these callbacks change.
 */
package com.milavex.module.friend

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.lxj.androidktx.core.gone
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.uber.baselibrary.mvp.BaseMVPActivity
import com.uber.baselibrary.util.SetStatusBarColor
import com.uber.baselibrary.widget.RecyclerAdapter
import com.uber.baselibrary.widget.RecyclerHolder
import com.uber.baselibrary.widget.SpaceDecoration
import com.milavex.R
import com.milavex.module.dynamic.userCenter.UserCenterActivity
import com.milavex.module.friend.entity.ContactItem
import com.milavex.module.friend.presenter.NearByPresenter

import de.hdodenhof.circleimageview.CircleImageView

class NearByActivity : BaseMVPActivity<NearByPresenter>(), LoadDataContract<ContactItem> {

    private lateinit var mBack: ImageView
    private lateinit var mTvTitle: TextView
    private lateinit var mRefreshLayout: SmartRefreshLayout
    private lateinit var mNearByList: RecyclerView
    private lateinit var mTvEmpty: LinearLayout
    private lateinit var mTvError: LinearLayout
    private lateinit var mAdapter: RecyclerAdapter<ContactItem>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nearby)
        SetStatusBarColor(this,R.color.white)
        // initView must run before initEvent, because initEvent uses mBack and mAdapter, which are
        // lateinit fields assigned in initView.
        initView()
        initEvent()

        showProgress()
        mNearByList.visibility = View.VISIBLE
        mTvEmpty.visibility = View.GONE
        mTvError.visibility = View.GONE
        // Passing false marks this as a first load, so loadSuccess appends to the still-empty
        // dataList instead of clearing it.
        presenter.getNearByList(false)
    }

    private fun initView() {
        mTvTitle = findViewById(R.id.nearby_title)
        mBack = findViewById(R.id.contact_back)
        mRefreshLayout = findViewById(R.id.refreshLayout)
        mNearByList = findViewById(R.id.nearByList)
        mTvEmpty = findViewById(R.id.emptyList)
        mTvError = findViewById(R.id.netWorkError)

        // The factory builds one holder per created row view; child views are looked up once here
        // and reused by setData for each item bound to that row.
        mAdapter = RecyclerAdapter<ContactItem>(this) { _adapter, parent, _ ->
            object : RecyclerHolder<ContactItem>(_adapter.getView(R.layout.nearby_item, parent)) {

                private val head: CircleImageView = itemView.findViewById(R.id.head)
                private val name: TextView = itemView.findViewById(R.id.name)
                private val job: TextView = itemView.findViewById(R.id.job)
                private val distance: TextView = itemView.findViewById(R.id.distance)
                private val relation: TextView = itemView.findViewById(R.id.relation)
                private val tag: TextView = itemView.findViewById(R.id.tag)
                private val addFriend: View = itemView.findViewById<TextView>(R.id.add_friend)

                init {
                    // The add-friend button is hidden once per holder and setData never shows it
                    // again, so it stays hidden on every row.
                    addFriend.gone()
                }

                override fun setData(view: View, data: ContactItem, position: Int) {

                    name.text = data.user_name
                    // If the avatar URL fails to load, Glide shows the default avatar icon
                    // instead.
                    Glide.with(this@NearByActivity).load(data.user_pic).error(R.mipmap.icon_default_avatar).into(head)
                    job.text = data.profession_name
                    distance.text = data.distance
                    relation.text = data.relation
                    tag.text = data.industry_name

                    head.setOnClickListener {
                        val userId = data.user_id
                        // The avatar opens the user center only for a real id; a null or 0 user_id
                        // makes the tap do nothing.
                        if (userId != null && userId != 0)  UserCenterActivity.startActivity(this@NearByActivity,userId)
                    }
                }
            }
        }

        mAdapter.setOnItemClick { view, position ->
            UserCenterActivity.startActivity(this,mAdapter.getItem(position).user_id?:0)
        }

        mNearByList.layoutManager = LinearLayoutManager(this)
        // 给RecyclerView设置适配器
        mNearByList.adapter = mAdapter

        // 给列表设置分割线
        mNearByList.addItemDecoration(SpaceDecoration(0))
    }

    private fun initEvent() {
        mBack.setOnClickListener { finish() }
        // Only pull-to-refresh is enabled, since the list is loaded in one piece with no paging.
        mRefreshLayout.setEnableLoadMore(false)
        mRefreshLayout.setOnRefreshListener {
            // Passing true makes loadSuccess clear the existing rows before adding the new ones.
            presenter.getNearByList(true)
            // Ends the refresh indicator after 1000 ms, whether or not the request has finished by
            // then.
            mRefreshLayout.finishRefresh(1000)
        }

        mAdapter.setOnItemClick { _, _ ->

        }
    }

    override fun loadSuccess(list: List<ContactItem>, isRefresh: Boolean) {
        hideProgress()
        // On a refresh the old rows are replaced; on the first load the list is simply appended.
        if (isRefresh){
            mAdapter.dataList.clear()
        }

        mAdapter.dataList.addAll(list)
        // A full rebind is used because rows may have been cleared as well as added.
        mAdapter.notifyDataSetChanged()
        mNearByList.visibility = View.VISIBLE
        mTvEmpty.visibility = View.GONE
        mTvError.visibility = View.GONE
    }

    override fun loadEmpty() {
        hideProgress()
        // There is no paging, so an empty result clears any rows shown before and shows the empty
        // view.
        mAdapter.dataList.clear()
        mAdapter.notifyDataSetChanged()
        mNearByList.visibility = View.GONE
        mTvEmpty.visibility = View.VISIBLE
        mTvError.visibility = View.GONE
    }

    override fun loadFail() {
        hideProgress()
        // On failure the rows already shown stay visible. The error view replaces the list only
        // when nothing is loaded, e.g. a failed first load, or a failed refresh after loadEmpty
        // cleared the list.
        if (mAdapter.dataList.isEmpty()) {
            mNearByList.visibility = View.GONE
            mTvEmpty.visibility = View.GONE
            mTvError.visibility = View.VISIBLE
        }
    }

}
