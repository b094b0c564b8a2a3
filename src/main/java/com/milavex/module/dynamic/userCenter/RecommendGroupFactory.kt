/*
 * Builds recommend-group holders by inflating the item layout into the parent, passing this
 * factory so each holder can reach the activity.
 */
package com.milavex.module.dynamic.userCenter

import android.view.ViewGroup
import com.uber.baselibrary.widget.RecyclerAdapter
import com.milavex.R
import com.milavex.module.friend.entity.GroupListItem

class RecommendGroupFactory(val activity: UserCenterActivity) : (RecyclerAdapter<GroupListItem>, ViewGroup, Int) -> RecommendGroupHolder {
    override fun invoke(p1: RecyclerAdapter<GroupListItem>, p2: ViewGroup, p3: Int) = p1.let {
        val view = it.getView(R.layout.item_user_center_recommend_list, p2)
        // The same inflated view serves as both the holder's sized item and its itemView.
        RecommendGroupHolder(this, view, view)
    }
}
