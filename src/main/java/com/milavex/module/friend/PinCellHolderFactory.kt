/*
 * Builds the view holders for the horizontal row of member avatars on the group settings screen.
 * Each holder inflates pin_item and binds a ContactItem using both its position and its cell_type.
 * The position sets the cell's side margins, giving the first and last cells a wider outer gap.
 * The cell_type chooses between a member's name and picture and one of the two action cells.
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

class PinCellHolderFactory(private val activity: ContactGroupSettingActivity): (RecyclerAdapter<ContactItem>, ViewGroup, Int) -> RecyclerHolder<ContactItem> {
    override fun invoke(_adapter: RecyclerAdapter<ContactItem>, parent: ViewGroup, viewType: Int): RecyclerHolder<ContactItem> {
        var itemv = _adapter.getView(R.layout.pin_item, parent)
        var pinCell = itemv.findViewById<LinearLayout>(R.id.pin_cell)
        var iconHead = itemv.findViewById<CircleImageView>(R.id.pin_head)
        var iconName = itemv.findViewById<TextView>(R.id.pin_name)

        return object : RecyclerHolder<ContactItem>(itemv) {
            override fun setData(view: View, data: ContactItem, position: Int) {
                // Margins are written on every bind because holders are recycled: a holder first
                // bound at position 0 (20dp left) must drop back to 10dp when reused in the
                // middle.
                if(position == 0){
                    // The cast requires pin_cell's parent in pin_item to be a RelativeLayout.
                    val layoutParams = pinCell.layoutParams as RelativeLayout.LayoutParams
                    layoutParams.leftMargin = dp2px(20)
                    layoutParams.rightMargin = dp2px(10)
                    pinCell.layoutParams = layoutParams
                }else if(position == activity.mAdapter.dataList.size - 1){
                    val layoutParams = pinCell.layoutParams as RelativeLayout.LayoutParams
                    layoutParams.leftMargin = dp2px(10)
                    layoutParams.rightMargin = dp2px(20)
                    pinCell.layoutParams = layoutParams
                }else{
                    val layoutParams = pinCell.layoutParams as RelativeLayout.LayoutParams
                    layoutParams.leftMargin = dp2px(10)
                    layoutParams.rightMargin = dp2px(10)
                    pinCell.layoutParams = layoutParams
                }
                // Type 0 is a real member; 1 and 2 are action cells appended to the adapter list
                // after the members, and any other value keeps the previous text and image.
                if(data.cell_type == 0){
                    iconName.text = data.user_name
                    Glide.with(activity).load(data.user_pic).error(R.mipmap.icon_default_avatar).into(iconHead)
                }else if(data.cell_type == 1){
                    iconName.text = "添加"
                    Glide.with(activity).load(R.mipmap.setting_add1).into(iconHead)
                }else if(data.cell_type == 2){
                    iconName.text = "移动"
                    Glide.with(activity).load(R.mipmap.setting_remove1).error(R.mipmap.icon_default_avatar).into(iconHead)
                }
            }
        }
    }
}
