/*
 * Creates an AdminHolder for a RecyclerAdapter of contacts. It inflates the pin_item layout
 * through the adapter and looks up the cell, avatar and name views. It then passes them to the
 * holder along with itself, so the holder can reach OrgInfoActivity for Glide and for the admin
 * list size.
 */
package com.milavex.module.message.im

import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.uber.baselibrary.widget.RecyclerAdapter
import com.milavex.R
import com.milavex.module.friend.entity.ContactItem

import de.hdodenhof.circleimageview.CircleImageView

internal class AdminHolderFactory(val activity: OrgInfoActivity) : Function3<RecyclerAdapter<ContactItem>, ViewGroup, Int, AdminHolder> {

    override fun invoke(adapter: RecyclerAdapter<ContactItem>, parent: ViewGroup, type: Int): AdminHolder {
        val view = adapter.getView(R.layout.pin_item, parent)
        val cell = view.findViewById<LinearLayout>(R.id.pin_cell)
        val head = view.findViewById<CircleImageView>(R.id.pin_head)
        val name = view.findViewById<TextView>(R.id.pin_name)
        return AdminHolder(this, cell, name, head, view, view)
    }
}
