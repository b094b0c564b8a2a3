/*
 * Hosts a group list screen whose list body is a fragment chosen by the launch origin passed in
 * the intent, with a contact search list laid over it. onCreate reads the intent extras, binds the
 * views, adds the fragment into R.id.content and then calls initSearch. SearchLayout drives the
 * search: its mode switch shows or hides mSearchList, and each query clears mSearchAdapter and
 * fills it from ContactService. Tapping a search result opens UserCenterActivity for that contact.
 */
package com.milavex.module.friend

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.uber.baselibrary.common.BaseActivity
import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.util.SetStatusBarColor
import com.uber.baselibrary.widget.RecyclerAdapter
import com.uber.baselibrary.widget.RecyclerHolder
import com.uber.baselibrary.widget.SearchLayout
import com.uber.baselibrary.widget.SpaceDecoration
import com.milavex.R
import com.milavex.http.UberApi
import com.milavex.http.service.ContactService
import com.milavex.module.dynamic.userCenter.UserCenterActivity
import com.milavex.module.friend.entity.ContactItem
import com.milavex.module.friend.fragment.GroupListFragment
import com.milavex.module.friend.fragment.GroupListFragmentV2
import de.hdodenhof.circleimageview.CircleImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class GroupListActivity : BaseActivity() {
    companion object {
        const val KEY_GROUP_FROM = "key_group_from"
        const val TYPE_FROM_RECOMMEND = 0
        const val TYPE_FROM_UBER = 1
        const val TYPE_FROM_COOPERATE = 2
        const val TYPE_FROM_REMOVE_MEMBER = 4

        const val KEY_CONTACT_TITLE = "KEY_CONTACT_TITLE"
    }

    private lateinit var mBack: ImageView
    private lateinit var mSearchLayout: SearchLayout
    private lateinit var mTvTitle: TextView
    private lateinit var mSearchList: RecyclerView
    private lateinit var mSearchAdapter: RecyclerAdapter<ContactItem>
    private var mSearchSeq = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_list)
        SetStatusBarColor(this, R.color.white)
        // An intent without this extra falls back to TYPE_FROM_UBER. A value matching no constant,
        // such as 3, adds no fragment, so the content area stays empty.
        var fromType = intent.getIntExtra(KEY_GROUP_FROM, TYPE_FROM_UBER)
        // The title is replaced only when this extra is present and non-empty; otherwise the
        // layout's own title text stays.
        var contact = intent.getStringExtra(KEY_CONTACT_TITLE)

        mSearchList = findViewById(R.id.searchList)
        mSearchLayout = findViewById(com.uber.baselibrary.R.id.search)
        mTvTitle = findViewById(R.id.contact_title)
        if (!TextUtils.isEmpty(contact)) {
            mTvTitle.text = contact
        }
        mBack = findViewById(R.id.back)
        // Origin to fragment: UBER gives GroupListFragmentV2 with 1, RECOMMEND gives V2 with 3,
        // COOPERATE gives GroupListFragment with 4, and REMOVE_MEMBER gives V2 with 1, null and
        // true. After a recreation the restored fragment is kept and none is added.
        if (savedInstanceState == null) if (fromType == TYPE_FROM_UBER) {
            supportFragmentManager
                .beginTransaction()
                .add(R.id.content, GroupListFragmentV2.newInstance(1))
                .commit()
        } else if (fromType == TYPE_FROM_RECOMMEND) {
            supportFragmentManager
                .beginTransaction()
                .add(R.id.content, GroupListFragmentV2.newInstance(3))
                .commit()
        } else if (fromType == TYPE_FROM_COOPERATE) {
            supportFragmentManager
                .beginTransaction()
                .add(R.id.content, GroupListFragment.newInstance(4))
                .commit()
        } else if (fromType == TYPE_FROM_REMOVE_MEMBER) {
            supportFragmentManager
                .beginTransaction()
                .add(R.id.content, GroupListFragmentV2.newInstance(1, null, true))
                .commit()
        }
        mBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
        initSearch()
    }

    private fun initSearch() {
        mSearchLayout.setModeSwitchListener(object :
            SearchLayout.ModeSwitchListener {
            override fun isInSearchMode(isInSearchMode: Boolean) {
                // INVISIBLE hides the search results but keeps their layout space.
                if (isInSearchMode) {
                    mSearchList.visibility = View.VISIBLE
                } else {
                    mSearchList.visibility = View.INVISIBLE
                }
            }

            override fun isInSearch(keyName: String) {
                // Old results are cleared before every query, so an empty key leaves an empty list
                // and no request is sent.
                val seq = ++mSearchSeq
                mSearchAdapter.dataList.clear()
                mSearchAdapter.notifyDataSetChanged()
                if (keyName.isNotEmpty()) {
                    // Each query sends the typed key with a fixed second argument of 2.
                    UberApi.getInstance().create(ContactService::class.java)
                        .getContactList(keyName, 2)
                        .execute {
                            onNext {
                                // Rows are added only when the response is ok and carries data. A
                                // failed response or an error leaves the list cleared.
                                if (it.isOk() && seq == mSearchSeq) {
                                    if (it.data?.isNotEmpty() == true) {
                                        mSearchAdapter.dataList.addAll(it.data ?: java.util.ArrayList())
                                        mSearchAdapter.notifyDataSetChanged()
                                    }
                                }
                            }
                            onError { }
                        }
                }
            }

        })
        // The listener above reads mSearchAdapter only when a callback fires, so the adapter must
        // be assigned here before any search callback runs, or the lateinit access throws.
        mSearchAdapter = RecyclerAdapter<ContactItem>(
            this,
            { _adapter, parent, _ ->
                val view = _adapter.getView(R.layout.contact_item, parent)
                // The row views are found once when the holder is built and reused on every
                // setData call.
                val head: CircleImageView = view.findViewById(R.id.header)
                val name: TextView = view.findViewById(R.id.name)
                object : RecyclerHolder<ContactItem>(view) {
                    override fun setData(view: View, data: ContactItem, position: Int) {
                        name.text = data.user_name
                        Log.i("", "${data.user_pic}")

                        // The error image shows when the avatar load fails. The request is tied to
                        // this activity's lifecycle.
                        Glide.with(this@GroupListActivity)
                            .load(data.user_pic)
                            .error(R.mipmap.icon_default_avatar)
                            .into(head)
                    }

                }
            })
        mSearchAdapter.setOnItemClick { v, position ->
            val userId = (mSearchAdapter.getItem(position) as ContactItem).user_id
            // A contact without user_id opens the user center with id 0.
            UserCenterActivity.startActivity(this, userId ?: 0)
        }

        mSearchList.layoutManager = LinearLayoutManager(this)
        mSearchList.adapter = mSearchAdapter
        mSearchList.addItemDecoration(SpaceDecoration(0))
    }
}
