/*
 * Shows one user's connections as sectioned entries in a five-column grid, titled by whether the
 * viewed user is the signed-in one. onCreate asks the presenter for the connections of userId and
 * sets up the adapter over the shared data list. getRelationship then flattens the returned groups
 * into that list, one header entry per group followed by its members, and switches between the
 * grid and the empty view. relationAdapter is lateinit, so getRelationship must not run before
 * onCreate has assigned it.
 */
package com.milavex.module

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bennyhuo.tieguanyin.annotations.Builder
import com.bennyhuo.tieguanyin.annotations.Required
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lxj.androidktx.core.gone
import com.uber.baselibrary.mvp.BaseMVPActivity
import com.uber.baselibrary.util.SetStatusBarColor
import com.uber.baselibrary.expansion.loadUrl
import com.uber.baselibrary.expansion.setVisible
import com.milavex.R
import com.milavex.bean.RelationShipBean
import com.milavex.bean.RelationShipData
import com.milavex.http.UserUtils
import com.milavex.presenter.RelationshipPresenter

import de.hdodenhof.circleimageview.CircleImageView

@Builder
class PeopleRelationshipActivity :BaseMVPActivity<RelationshipPresenter>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_people_relationship)
        SetStatusBarColor(this, R.color.white)
        // mine!! requires a signed-in user and throws if UserUtils.user is null.
        initToolbar(
            true,
            title = if (userId == mine!!.id )"我的人脉" else "他的人脉"
        )
        getPresenter().getRelationship(userId)
        // The empty view stays hidden until getRelationship decides from the loaded data.
        findViewById<FrameLayout>(R.id.layout_empty_error).gone()
        relationAdapter = RelationAdapter(data)
      findViewById<RecyclerView>(R.id.relationshipList).run {
            layoutManager = GridLayoutManager(this@PeopleRelationshipActivity, 5)
            adapter = relationAdapter
        }

    }


    private lateinit var relationAdapter: RelationAdapter

    /**
     * 被查看人id
     */
    @Required
    // Named apart from the platform Context.getUserId() (hidden API) that the getter would clash with.
    @get:JvmName("getUserIdParam")
    var userId = 0

    /**
     * Read once when the activity is constructed, so a later sign-in change does not alter the
     * title.
     */
    private  val mine = UserUtils.user
    /**
     * The adapter holds this same list instance, so adding to it and calling notifyDataSetChanged
     * is enough to refresh the grid.
     */
    private val data = mutableListOf<RelationShipData>()

    fun getRelationship(bean: RelationShipBean) {
        findViewById<CircleImageView>(R.id.mineAvatar).loadUrl(bean.pic, error = R.mipmap.icon_default_avatar);
        // Entries are appended and never cleared, so each call adds to what is already shown. For
        // example, groups holding 3 and 2 friends produce 7 entries: header, 3 members, header, 2
        // members.
        for (item in bean.friend_data) {
                data.add(RelationShipData(true, item.name))
                data.addAll(item.friend_data.map {
                    RelationShipData(
                        it
                    )
                })

        }
        relationAdapter.notifyDataSetChanged()
        findViewById<RecyclerView>(R.id.relationshipList).setVisible(!data.isEmpty())
        // An empty bean, or groups with no members and no headers, leaves data empty and shows
        // only the empty view.
        findViewById<FrameLayout>(R.id.layout_empty_error).setVisible(data.isEmpty())
    }

    inner class RelationAdapter(data: MutableList<RelationShipData>) :
        BaseSectionQuickAdapter<RelationShipData, BaseViewHolder>(
            R.layout.item_relation_list, R.layout.layout_relationship_header, data
        ) {
        override fun convertHead(helper: BaseViewHolder?, item: RelationShipData?) {
            helper?.getView<TextView>(R.id.relationListHeader)?.text = item?.header
        }

        override fun convert(helper: BaseViewHolder, item: RelationShipData) {
            // item.t is the member wrapped in a non-header entry; header entries are drawn by
            // convertHead instead.
            helper.getView<ImageView>(R.id.relationPeopleAvatar).loadUrl(item.t.pic, error = R.mipmap.icon_default_avatar);
            helper.getView<TextView>(R.id.relationPeopleName).text = item.t.name
        }
    }
}
