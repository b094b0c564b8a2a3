/*
 * Feeds an expandable list of groups or channels sorted under letter headers. Each group is a
 * GroupListItemWithLetter showing its sortLetter, and its children are the GroupListItem entries
 * of its list. Each child row shows an icon, name, creator and join time, plus a switch that
 * reflects is_show. Toggling the switch changes no data here: it calls
 * QualifyListener.changeQualify with the item id and a callback that sets the switch to the
 * requested state. Rows are recycled through holders kept in the view tag.
 */
package com.milavex.module.myself.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.TextView
import com.bumptech.glide.Glide
import com.milavex.R
import com.milavex.module.friend.entity.GroupListItem
import com.milavex.module.friend.entity.GroupListItemWithLetter
import com.milavex.utils.TimeUtil
import com.milavex.widget.SwitchView
import de.hdodenhof.circleimageview.CircleImageView

/**
 * 功能: 群组/频道 管理分组ListAdapter
 */
class ManageAdapter(val context: Context) : BaseExpandableListAdapter() {
    /**
     * The caller replaces or edits this list and must also notify the list view, since the adapter
     * never does.
     */
    var dataList = mutableListOf<GroupListItemWithLetter>()
    private val inflater: LayoutInflater
    /**
     * Holds the same object as the context property and is used only for Glide image loading.
     */
    private var mContext: Context = context

    init {
        inflater = LayoutInflater.from(context)
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean = true

    override fun getGroup(groupPosition: Int): GroupListItemWithLetter = dataList[groupPosition]

    /**
     * Returns an empty GroupListItem when the group's list is null or yields null, so the binding
     * code always gets a non-null item.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): GroupListItem = dataList
            .get(groupPosition).list?.get(childPosition)
            ?: GroupListItem()

    override fun getGroupId(groupPosition: Int): Long = groupPosition.toLong()

    /**
     * Child ids restart at 0 in every group, so they identify a row only together with the group
     * position.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long = childPosition.toLong()

    override fun hasStableIds(): Boolean = true

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val holderGroup: HolderGroup
        if (convertView == null) {
            view = inflater.inflate(R.layout.contact_adapter_head, null)
            holderGroup = HolderGroup(view)
            view.tag = holderGroup
        } else {
            view = convertView
            holderGroup = convertView.tag as HolderGroup
        }
        val groupItem = getGroup(groupPosition)
        holderGroup.category.text = groupItem.sortLetter

        return view
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val holderChild: HolderChild
        if (convertView == null) {
            view = inflater.inflate(R.layout.manage_adapter_child, null)
            holderChild = HolderChild(view)
            view.tag = holderChild
        } else {
            view = convertView
            holderChild = convertView.tag as HolderChild
        }
        val item = getChild(groupPosition, childPosition)
        holderChild.group_name.text = item.name
        // Glide loads the item's pic into the round icon and shows the default avatar resource
        // when loading fails.
        Glide.with(mContext).load(item.pic).error(R.mipmap.icon_default_avatar).into(holderChild.group_icon)
        holderChild.group_creater.text = item.create_user_name
        // A null or empty add_time leaves the join line blank. Otherwise the TimeUtil output is
        // followed by 加入.
        if (item.add_time.isNullOrEmpty()) {
            holderChild.join_time.text = ""
        } else {
            holderChild.join_time.text = "${TimeUtil.getTime(item.add_time)}加入"
        }
        var state = item?.is_show
        // Only is_show == 1 opens the switch. Null, 0 or any other value closes it; for example,
        // is_show = 2 shows the switch off.
        if (state == null || state != 1) {
            holderChild.switch_view.setOpened(false)
        } else {
            holderChild.switch_view.setOpened(true)
        }
        // A fresh listener is attached on every bind, so a recycled row's switch acts on the item
        // now bound rather than the one it showed before.
        holderChild.switch_view.setOnStateChangedListener(object : SwitchView.OnStateChangedListener {
            override fun toggleToOn(view: SwitchView) {
                // A null id is sent as 0. The callback sets the switch on, so the listener should
                // call onSuccess only once the change has succeeded.
                mListener?.changeQualify(item?.id ?: 0, {
                    holderChild.switch_view.setOpened(true)
                })
            }

            override fun toggleToOff(view: SwitchView) {
                // Same flow as toggleToOn, except that onSuccess sets the switch off.
                mListener?.changeQualify(item?.id ?: 0, {
                    holderChild.switch_view.setOpened(false)
                })
            }
        })
        return view
    }

    /**
     * A null list counts as zero children for that letter group.
     */
    override fun getChildrenCount(groupPosition: Int): Int = dataList.get(groupPosition).list?.size ?: 0

    override fun getGroupCount(): Int {
        return dataList.size
    }

    inner class HolderGroup(convertView: View) {
        val category = convertView.findViewById<TextView>(R.id.contact_category)
    }

    inner class HolderChild(convertView: View) {
        val group_icon = convertView.findViewById<CircleImageView>(R.id.group_icon)
        val group_name = convertView.findViewById<TextView>(R.id.group_name)
        val group_creater = convertView.findViewById<TextView>(R.id.group_creater)
        val join_time = convertView.findViewById<TextView>(R.id.join_time)
        val switch_view = convertView.findViewById<SwitchView>(R.id.switch_view)

    }

    /**
     * onSuccess takes no value. The adapter uses it only to set the switch to the state the user
     * toggled to.
     */
    interface QualifyListener {
        fun changeQualify(team_id: Int, onSuccess: () -> Unit)
    }

    /**
     * Public, so it can be assigned directly as well as through setOnQualifyListener.
     */
    var mListener: QualifyListener? = null

    fun setOnQualifyListener(listener: QualifyListener?) {
        this.mListener = listener
    }
}
