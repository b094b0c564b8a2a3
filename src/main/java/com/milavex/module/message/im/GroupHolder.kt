/*
 * Binds one SeniorityData entry into a cell of the organization list on OrgInfoActivity, the same
 * way AdminHolder binds contacts. Margins are set by position, then the label and avatar by
 * cell_type: 1 and 2 are fixed add and remove cells, and any other value shows the entry's name
 * and pic.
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
import com.milavex.bean.plaza.SeniorityData

import de.hdodenhof.circleimageview.CircleImageView

class GroupHolder internal constructor(
        private val factory: GroupHolderFactory,
        private val pinCell: LinearLayout,
        private val iconName: TextView,
        private val iconHead: CircleImageView,
        private val pinItemView: View,
        holderView: View
) : RecyclerHolder<SeniorityData>(holderView) {

    override fun setData(view: View, data: SeniorityData, position: Int) {
        // The first and last cells get a wider margin on their outer side
        when (position) {
            // Position 0 wins over the last index, so a single item gets 20dp left and 10dp right.
            // With three items, position 2 gets 10dp left and 20dp right. The last index is read
            // from the activity's mOrgAdapter list.
            0 -> {
                // The cast needs pin_cell to sit inside a RelativeLayout. Assigning layoutParams
                // back applies the new margins.
                val cellParams = pinCell.layoutParams as RelativeLayout.LayoutParams
                cellParams.leftMargin = dp2px(20)
                cellParams.rightMargin = dp2px(10)
                pinCell.layoutParams = cellParams
            }
            factory.activity.mOrgAdapter.dataList.size - 1 -> {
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
            iconName.text = data.name
            // A failed pic load falls back to the default avatar.
            Glide.with(factory.activity).load(data.pic).error(R.mipmap.icon_default_avatar).into(iconHead)
        }
    }
}
