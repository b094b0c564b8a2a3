/*
 * Builds the view holder for the group-member grid. It inflates pin_item, looks up the avatar and
 * name views once per holder, and binds each SeniorityData by its cell_type. Type 1 shows an add
 * tile, type 2 a remove tile, and any other value shows a member's name and avatar, loaded through
 * Glide.
 */
package com.milavex.module.message.im

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.uber.baselibrary.widget.RecyclerAdapter
import com.uber.baselibrary.widget.RecyclerHolder
import com.milavex.R
import com.milavex.bean.plaza.SeniorityData
import de.hdodenhof.circleimageview.CircleImageView

internal class TeamInfoActivityInitGroupRecycleView(private val activity: TeamInfoActivity) : (RecyclerAdapter<SeniorityData>, ViewGroup, Int) -> RecyclerHolder<SeniorityData> {
	override fun invoke(_adapter: RecyclerAdapter<SeniorityData>, parent: ViewGroup, it: Int): RecyclerHolder<SeniorityData> {
		// The lookups below run once per inflated view, and setData reuses them on every rebind of
		// a recycled holder.
		val view = _adapter.getView(R.layout.pin_item, parent)
		val layout = view.findViewById<LinearLayout>(R.id.pin_cell)
		val img = view.findViewById<CircleImageView>(R.id.pin_head)
		val name = view.findViewById<TextView>(R.id.pin_name)
		return object : RecyclerHolder<SeniorityData>(view) {
			override fun setData(view: View, data: SeniorityData, position: Int) {
				when (data.cell_type) {
					1 -> {
						name.text = "添加"
						Glide.with(activity).load(R.drawable.invalid_name3).into(img)
					}
					2 -> {
						name.text = "移除"
						Glide.with(activity).load(R.mipmap.invalid_name4).into(img)
					}
					else -> {
						name.text = data.name
						// If pic fails to load, the default avatar is drawn instead.
						Glide.with(activity).load(data.pic).error(R.mipmap.icon_default_avatar).into(img)
					}
				}
				// This runs on every bind, whatever the cell_type.
				name.visibility = View.VISIBLE
			}
		}
	}
}
