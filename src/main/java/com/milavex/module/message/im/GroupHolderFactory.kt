/*
 * Creates a GroupHolder for a RecyclerAdapter of SeniorityData. It inflates the same pin_item
 * layout through the adapter and finds the cell, avatar and name views. It passes them on with
 * itself, so the holder can reach OrgInfoActivity for Glide and for the organization list size.
 */
package com.milavex.module.message.im

import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.uber.baselibrary.widget.RecyclerAdapter
import com.milavex.R
import com.milavex.bean.plaza.SeniorityData

import de.hdodenhof.circleimageview.CircleImageView

internal class GroupHolderFactory(val activity: OrgInfoActivity) : Function3<RecyclerAdapter<SeniorityData>, ViewGroup, Int, GroupHolder> {

    override fun invoke(adapter: RecyclerAdapter<SeniorityData>, parent: ViewGroup, type: Int): GroupHolder {
        val view = adapter.getView(R.layout.pin_item, parent)
        val cell = view.findViewById<LinearLayout>(R.id.pin_cell)
        val head = view.findViewById<CircleImageView>(R.id.pin_head)
        val name = view.findViewById<TextView>(R.id.pin_name)
        return GroupHolder(this, cell, name, head, view, view)
    }
}
