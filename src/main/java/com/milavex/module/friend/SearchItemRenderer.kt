/*
 * Serves as a RecyclerAdapter's holder factory. Each call inflates one contact_item row and finds
 * its avatar and name views once. It returns a holder that fills those views from each bound
 * ContactItem.
 */
package com.milavex.module.friend

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bumptech.glide.Glide
import com.uber.baselibrary.widget.RecyclerAdapter
import com.uber.baselibrary.widget.RecyclerHolder
import com.milavex.R
import com.milavex.module.friend.entity.ContactItem
import de.hdodenhof.circleimageview.CircleImageView

/**
 * Builds the rows of the member search results: avatar and name.
 */
class SearchItemRenderer(private val activity: ContactListActivityV2) : (RecyclerAdapter<ContactItem>, ViewGroup, Int) -> RecyclerHolder<ContactItem> {
    override fun invoke(adapter: RecyclerAdapter<ContactItem>, parent: ViewGroup, viewType: Int): RecyclerHolder<ContactItem> {
        val view = adapter.getView(R.layout.contact_item, parent)
        val head = view.findViewById<CircleImageView>(R.id.contact_head)
        val name = view.findViewById<TextView>(R.id.contact_name)
        // The holder captures the views found above, so each bind skips findViewById.
        return object : RecyclerHolder<ContactItem>(view) {
            override fun setData(view: View, data: ContactItem, position: Int) {
                name.text = data.user_name
                // Glide is tied to the activity's lifecycle, and a failed load shows the default
                // avatar.
                Glide.with(activity).load(data.user_pic).error(R.mipmap.icon_default_avatar).into(head)
            }
        }
    }
}
