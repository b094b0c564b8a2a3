/*
 * Keeps its own copy of the members and adds action tiles after them. tileCount decides how many
 * trailing positions exist, and onBindViewHolder maps each position past the members to ADD or
 * REMOVE by its offset. Clicks report the view and its current adapter position to the one
 * callback set through setOnItemClick. refreshData and setMyTeam both rebind the whole grid.
 */
package com.milavex.module.message.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.milavex.R
import com.milavex.bean.myself.User
import de.hdodenhof.circleimageview.CircleImageView

/**
 * 群成员宫格: the members, then an "ADD" tile and, when there are members, a "REMOVE" tile. The
 * tiles are tagged under R.id.member_headImg; a member's position is its index in the list given
 * to refreshData. setMyTeam(false) hides both tiles.
 */
class MemberAdapter(val context: Context) : RecyclerView.Adapter<MemberAdapter.MemberHolder>() {
    private val members = ArrayList<User>()
    /**
     * Starts true, so a new adapter shows the ADD tile before any member arrives.
     */
    private var myTeam = true
    private var onItemClick: ((View, Int) -> Unit)? = null

    fun setOnItemClick(click: (View, Int) -> Unit) {
        onItemClick = click
    }

    fun refreshData(list: List<User>) {
        // The list given may be the caller's own, which it clears later.
        val copy = ArrayList(list)
        members.clear()
        members.addAll(copy)
        notifyDataSetChanged()
    }

    fun setMyTeam(isMyTeam: Boolean) {
        myTeam = isMyTeam
        notifyDataSetChanged()
    }

    /**
     * Example: in my team, 3 members give 2 tiles and 5 positions, and no members give only ADD.
     * Outside my team there are no tiles.
     */
    private fun tileCount() = if (!myTeam) 0 else if (members.isEmpty()) 1 else 2

    override fun getItemCount() = members.size + tileCount()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberHolder {
        return MemberHolder(LayoutInflater.from(context).inflate(R.layout.pin_item, parent, false))
    }

    override fun onBindViewHolder(holder: MemberHolder, position: Int) {
        val view = holder.itemView
        val head = view.findViewById<CircleImageView>(R.id.pin_head)
        val name = view.findViewById<TextView>(R.id.pin_name)
        // Offset 0 is the first slot after the members and offset 1 the second. Negative offsets
        // fall through to the member branch.
        when (position - members.size) {
            0 -> {
                view.setTag(R.id.member_headImg, "ADD")
                name.text = "添加"
                head.setImageResource(R.mipmap.setting_add1)
            }
            1 -> {
                view.setTag(R.id.member_headImg, "REMOVE")
                name.text = "移除"
                head.setImageResource(R.mipmap.setting_remove1)
            }
            else -> {
                val member = members[position]
                // Clearing the tag means a reused view that was a tile no longer carries ADD or
                // REMOVE.
                view.setTag(R.id.member_headImg, null)
                name.text = member.name
                Glide.with(context).load(member.pic).error(R.mipmap.icon_default_avatar).into(head)
            }
        }
        // The position is read at click time, so it follows later moves. RecyclerView reports -1
        // (NO_POSITION) while the row is being removed.
        view.setOnClickListener { onItemClick?.invoke(it, holder.adapterPosition) }
    }

    class MemberHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
