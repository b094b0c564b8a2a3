/*
 * Binds a GroupListItem to a contact row. It loads the avatar from the item's pic URL, falling
 * back to the default avatar on error, and shows the item's name. UserGroupsActivity passes this
 * class to SearchActivity to render its search results.
 */
package com.milavex.module.dynamic

import android.view.View
import android.widget.TextView

import com.uber.baselibrary.expansion.loadUrl
import com.uber.baselibrary.widget.RecyclerHolder
import com.milavex.R
import com.milavex.module.friend.entity.GroupListItem

import de.hdodenhof.circleimageview.CircleImageView

class UserGroupHolder(val item: View) : RecyclerHolder<GroupListItem>(item) {
    override fun setData(view: View, data: GroupListItem, position: Int) {
        view.findViewById<CircleImageView>(R.id.contact_head)
            .loadUrl(data.pic, errorDrawable = R.mipmap.icon_default_avatar)
        view.findViewById<TextView>(R.id.contact_name).text = data.name
    }

}
