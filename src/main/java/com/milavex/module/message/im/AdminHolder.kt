/*
 * Binds one contact entry into a cell of the admin list on OrgInfoActivity. Each bind first sets
 * the cell's side margins from its position, then picks the label and avatar from cell_type: 1 and
 * 2 are fixed add and remove cells, and any other value shows the contact's name and picture. The
 * holder reaches the activity through the AdminHolderFactory that created it.
 */
package com.milavex.module.message.im

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.lxj.androidktx.core.dp2px
import com.uber.baselibrary.widget.RecyclerHolder
import com.milavex.R
import com.milavex.module.friend.entity.ContactItem

import de.hdodenhof.circleimageview.CircleImageView

class AdminHolder internal constructor(
        private val factory: AdminHolderFactory,
        private val pinCell: LinearLayout,
        private val iconName: TextView,
        private val iconHead: CircleImageView,
        private val pinItemView: View,
        holderView: View
) : RecyclerHolder<ContactItem>(holderView) {

    override fun setData(view: View, data: ContactItem, position: Int) {
        // The first and last cells get a wider margin on their outer side
        when (position) {
            // Position 0 is tested before the last index, so a one-item list gets 20dp left and
            // 10dp right, not 20dp on both sides. With five items, position 4 gets 10dp left and
            // 20dp right. The last index is read from the activity's mAdminAdapter list.
            0 -> {
                // The cast needs pin_cell to sit inside a RelativeLayout. Assigning layoutParams
                // back is what makes the view apply the new margins.
                val cellParams = pinCell.layoutParams as RelativeLayout.LayoutParams
                cellParams.leftMargin = dp2px(20)
                cellParams.rightMargin = dp2px(10)
                pinCell.layoutParams = cellParams
            }
            factory.activity.mAdminAdapter.dataList.size - 1 -> {
                val cellParams = pinCell.layoutParams as RelativeLayout.LayoutParams
                cellParams.leftMargin = dp2px(10)
                cellParams.rightMargin = dp2px(20)
                pinCell.layoutParams = cellParams
            }
            else -> {
                val cellParams = pinCell.layoutParams as RelativeLayout.LayoutParams
                cellParams.leftMargin = dp2px(10)
                cellParams.rightMargin = dp2px(10)
                pinCell.layoutParams = cellParams
            }
        }

        if (data.cell_type == 1) {
            iconName.text = "添加"
            Glide.with(factory.activity).load(R.drawable.invalid_name3).into(iconHead)
        } else if (data.cell_type == 2) {
            iconName.text = "移除"
            Glide.with(factory.activity).load(R.mipmap.invalid_name4).into(iconHead)
        } else {
            iconName.text = data.user_name
            // If the picture fails to load, Glide shows the default avatar instead.
            Glide.with(factory.activity).load(data.user_pic).error(R.mipmap.icon_default_avatar).into(iconHead)
        }

    }

}
