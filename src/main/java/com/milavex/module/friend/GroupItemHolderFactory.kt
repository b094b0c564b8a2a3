/*
 * Creates holders for SeniorityData cells in the same pin_item layout. setData binds the name,
 * loads the picture with Glide and sets horizontal margins by position. The last-cell test uses
 * the size of activity.mAdapter's list, not the adapter handed to invoke.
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
import com.milavex.bean.plaza.SeniorityData

class GroupItemHolderFactory(val activity: CreateGroupActivity) : (RecyclerAdapter<SeniorityData>, ViewGroup, Int) -> RecyclerHolder<SeniorityData> {

    override fun invoke(adapter: RecyclerAdapter<SeniorityData>, parent: ViewGroup, i: Int): RecyclerHolder<SeniorityData> {

        val view = adapter.getView(R.layout.pin_item, parent)
        val pinCell = view.findViewById<LinearLayout>(R.id.pin_cell)
        val pinHead = view.findViewById<de.hdodenhof.circleimageview.CircleImageView>(R.id.pin_head)
        val pinName = view.findViewById<TextView>(R.id.pin_name)
        return object : RecyclerHolder<SeniorityData>(view){
            override fun setData(view: View, data: SeniorityData, position: Int) {

                // For example, in a three-item list the left/right margins are 20dp/10dp at
                // position 0, 10dp/10dp at position 1 and 10dp/20dp at position 2, giving 20dp
                // between neighbours.
                if (position == 0) {
                    // The cast holds only while pin_cell's layout params are RelativeLayout
                    // params; otherwise it throws ClassCastException.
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

                pinName.text = data.name

                // Loading through the activity ties the request to its lifecycle, and on failure
                // the default avatar is shown.
                Glide.with(activity)
                        .load(data.pic)
                        .error(R.mipmap.icon_default_avatar)
                        .into(pinHead)

            }
        }

    }
}
