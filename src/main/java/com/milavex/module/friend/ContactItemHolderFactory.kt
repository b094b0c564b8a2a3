/*
 * Creates holders for ContactItem cells. Each holder inflates pin_item once, and setData binds the
 * user name, loads the avatar with Glide and sets horizontal margins by position. The last-cell
 * test reads the size of activity.mAdapter's list, not the adapter passed to invoke.
 */
package com.milavex.module.friend

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.lxj.androidktx.core.dp2px
import com.uber.baselibrary.widget.RecyclerAdapter
import com.uber.baselibrary.widget.RecyclerHolder
import com.milavex.R
import com.milavex.module.friend.entity.ContactItem

import de.hdodenhof.circleimageview.CircleImageView

class ContactItemHolderFactory(val activity: CreateGroupActivity): (RecyclerAdapter<ContactItem>, ViewGroup, Int) -> RecyclerHolder<ContactItem> {

    override fun invoke(adapter: RecyclerAdapter<ContactItem>, parent: ViewGroup, i: Int): RecyclerHolder<ContactItem> {

        // Child views are found once per holder, so each bind reuses them instead of searching the
        // view tree again.
        val view = adapter.getView(R.layout.pin_item, parent)
        val pinCell = view.findViewById<LinearLayout>(R.id.pin_cell)
        val pinHead = view.findViewById<CircleImageView>(R.id.pin_head)
        val pinName = view.findViewById<TextView>(R.id.pin_name)

        return object : RecyclerHolder<ContactItem>(view){
            override fun setData(view: View, data: ContactItem, position: Int) {

                // The first cell gets 20dp left and 10dp right, the last cell the mirror, and all
                // others 10dp on both sides, so neighbours are 20dp apart. With a single item,
                // position 0 matches first, so that cell gets 20dp left and 10dp right.
                if (position == 0) {
                    val params = pinCell.layoutParams as RelativeLayout.LayoutParams
                    params.leftMargin = dp2px(20)
                    params.rightMargin = dp2px(10)
                    pinCell.layoutParams = params
                } else if (position == activity.mAdapter.dataList.size - 1) {
                    val params = pinCell.layoutParams as RelativeLayout.LayoutParams
                    params.leftMargin = dp2px(10)
                    params.rightMargin = dp2px(20)
                    pinCell.layoutParams = params
                } else {
                    val params = pinCell.layoutParams as RelativeLayout.LayoutParams
                    params.leftMargin = dp2px(10)
                    params.rightMargin = dp2px(10)
                    pinCell.layoutParams = params
                }

                pinName.text = data.user_name

                // If the image fails to load, the default avatar is shown.
                Glide.with(activity)
                        .load(data.user_pic)
                        .error(R.mipmap.icon_default_avatar)
                        .into(pinHead)

            }
        }
    }
}
