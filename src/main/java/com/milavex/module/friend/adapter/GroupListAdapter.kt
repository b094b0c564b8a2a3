/*
 * Feeds an ExpandableListView with group entries sorted under letter headers. Each
 * GroupListItemWithLetter in dataList becomes a header, and its list supplies the GroupListItem
 * rows. Counts and items are read straight from dataList on every call. Both view methods reuse
 * recycled rows through the holder stored in each view's tag, then rebind either the letter or the
 * name and picture.
 */
package com.milavex.module.friend.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseExpandableListAdapter
import android.widget.TextView

import com.bumptech.glide.Glide
import com.lxj.androidktx.core.dp2px
import com.milavex.R
import com.milavex.module.friend.entity.GroupListItem
import com.milavex.module.friend.entity.GroupListItemWithLetter

import de.hdodenhof.circleimageview.CircleImageView

/**
 * This adapter has the same structure as the contact list: letter headers with group entries under
 * them. Group ids follow the sort letter, as in the contact list; child ids are positions within
 * the group.
 */
class GroupListAdapter(context: Context) : BaseExpandableListAdapter() {

    private val inflater: LayoutInflater
    private var mContext:Context
    /**
     * A null inner list counts as a header with no rows.
     */
    var dataList: MutableList<GroupListItemWithLetter> = ArrayList()

    init {
        inflater = LayoutInflater.from(context)
        mContext = context
    }

    /**
     * Holds the header text view so a recycled header row skips the lookup.
     */
    inner class HolderGroup(convertView: View) {
        var category: TextView
        init {
            category = convertView.findViewById<View>(R.id.contact_category) as TextView
        }
    }

    inner class HolderChild(convertView: View) {
        var name: TextView
        val head:CircleImageView
        init {
            name = convertView.findViewById(R.id.contact_name) as TextView
            head = convertView.findViewById(R.id.contact_head) as CircleImageView
        }
    }
    override fun getGroup(groupPosition: Int): GroupListItemWithLetter {
        return dataList[groupPosition]
    }
    override fun getChild(groupPosition: Int, childPosition: Int): GroupListItem {
        val list:List<GroupListItem>? = dataList[groupPosition].list
        // Returns an empty GroupListItem when the group's list is null. getChildrenCount gives 0
        // then, so the list view does not request such a child.
        return list?.get(childPosition) ?: GroupListItem()
    }
    override fun getGroupCount(): Int {
        return dataList.size
    }
    override fun getChildrenCount(groupPosition: Int): Int {
        val list:List<GroupListItem>? = dataList[groupPosition].list
        return if(list!=null) list.size else 0
    }
    override fun getGroupId(groupPosition: Int): Long {
        // The id is the letter's String hash; for "B" it is 66.
        return getGroup(groupPosition).sortLetter.hashCode().toLong()
    }
    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }
    override fun hasStableIds(): Boolean {
        return true
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        var convertView = convertView
        val holderGroup: HolderGroup
        if (convertView == null) {
            // This reuses the contact list's header layout. With a null parent the row keeps no
            // layout params from the XML, and none are set in this method.
            convertView = inflater.inflate(R.layout.contact_adapter_head, null)
            holderGroup = HolderGroup(convertView)
            convertView.tag = holderGroup
        } else {
            holderGroup = convertView.tag as HolderGroup
        }
        // Unlike the contact list, the letter is shown as it is, with no special label for "*".
        holderGroup.category.text = getGroup(groupPosition).sortLetter
        return convertView!!
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {
        var convertView = convertView
        val holderChild: HolderChild
        if (convertView == null) {
            // Child rows reuse the contact item layout and read only its name and head views.
            convertView = inflater.inflate(R.layout.contact_item, null)
            holderChild = HolderChild(convertView)
            convertView.tag = holderChild
        } else {
            holderChild = convertView.tag as HolderChild

        }
        holderChild.name.text=getChild(groupPosition,childPosition).name
        // getChild is looked up a second time for the picture. A failed load shows the default
        // avatar.
        Glide.with(mContext).load(getChild(groupPosition,childPosition).pic).error(R.mipmap.icon_default_avatar).into(holderChild.head)
        // Row height is fixed at 60 dp in pixels, since inflating without a parent leaves the row
        // without params.
        convertView!!.layoutParams=AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,convertView.context.dp2px(60))

        return convertView
    }
    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

}
