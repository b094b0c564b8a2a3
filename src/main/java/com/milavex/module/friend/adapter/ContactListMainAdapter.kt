/*
 * Feeds an ExpandableListView with contacts grouped under sort-letter headers. Each
 * ContactListItemWithLetter in dataList is a header, and its list supplies the ContactItem rows.
 * The list view asks the count methods first, then calls getGroupView and getChildView for each
 * visible row. Both reuse recycled views through the holder kept in the view's tag and rebind
 * every value on each call.
 */
package com.milavex.module.friend.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.lxj.androidktx.core.dp2px
import com.milavex.R
import com.milavex.module.friend.entity.ContactItem
import com.milavex.module.friend.entity.ContactListItemWithLetter

import de.hdodenhof.circleimageview.CircleImageView

class ContactListMainAdapter (context: Context): BaseExpandableListAdapter() {

    private val inflater: LayoutInflater
    private var mContext:Context
    /**
     * One entry per header letter; a null inner list counts as an empty group. Edits to this list
     * show only after the adapter is notified.
     */
    var dataList: MutableList<ContactListItemWithLetter> = ArrayList()
    /**
     * This is lateinit, so reading it before setOnClickListener has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var longListener:OnClickLongListener
    init {
        inflater = LayoutInflater.from(context)
        mContext = context
    }
    /**
     * Stored in the row's tag so a recycled header row skips findViewById.
     */
    inner class HolderGroup(convertView: View) {
        var category: TextView
        init {
            category = convertView.findViewById<View>(R.id.contact_category) as TextView
        }
    }

    inner class HolderChild(convertView: View) {
        var root:RelativeLayout
        var name: TextView
        val head:CircleImageView
        val lockDesc: TextView
        val lockImg:ImageView
        val judge:TextView
        init {
           root = convertView.findViewById(R.id.root) as RelativeLayout
            name = convertView.findViewById(R.id.contact_name) as TextView
            head = convertView.findViewById(R.id.contact_head) as CircleImageView
            lockDesc = convertView.findViewById(R.id.contact_description) as TextView
            lockImg = convertView.findViewById(R.id.contact_lock_state) as ImageView
            judge = convertView.findViewById(R.id.contact_judge) as TextView
        }
    }
    override fun getGroup(groupPosition: Int): ContactListItemWithLetter {
        return dataList[groupPosition]
    }
    override fun getChild(groupPosition: Int, childPosition: Int): ContactItem {
        val list:List<ContactItem>? = dataList[groupPosition].list
        // A null group list yields an empty ContactItem instead of throwing. getChildrenCount
        // reports 0 in that case, so the list view does not ask for such a child.
        return list?.get(childPosition) ?: ContactItem()
    }
    override fun getGroupCount(): Int {
        return dataList.size
    }
    override fun getChildrenCount(groupPosition: Int): Int {
        val list:List<ContactItem>? = dataList[groupPosition].list
        return if(list!=null) list.size else 0
    }
    override fun getGroupId(groupPosition: Int): Long {
        // The id comes from the letter's String hash, so it follows the letter when groups are
        // reordered; for "A" it is 65.
        return getGroup(groupPosition).sortLetter.hashCode().toLong()
    }
    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }
    /**
     * Group ids follow the sort letter. Child ids are plain positions, so they follow the position
     * rather than the item whenever dataList changes.
     */
    override fun hasStableIds(): Boolean {
        return true
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        var convertView = convertView
        val holderGroup: HolderGroup
        if (convertView == null) {
            // Inflating with a null parent drops the layout root's params, which is why fixed
            // params are set below.
            convertView = inflater.inflate(R.layout.contact_adapter_head, null)
            holderGroup = HolderGroup(convertView)
            convertView.tag = holderGroup
        } else {
            holderGroup = convertView.tag as HolderGroup
        }
        // Every bind writes the letter and then replaces it for the "*" group, so a recycled
        // header never keeps a stale label.
        holderGroup.category.text = getGroup(groupPosition).sortLetter
        // "*" marks the starred friends group
        if(getGroup(groupPosition).sortLetter.equals("*")) {
            holderGroup.category.text ="星标朋友"
        }
        // Header height is 32 dp converted to pixels for the screen density, at full width.
        convertView!!.layoutParams=AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,convertView.context.dp2px(32))
        return convertView
    }

    fun setOnClickListener(sslistener:OnClickLongListener){
        this.longListener = sslistener
    }
    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {
        var convertView = convertView
        val holderChild: HolderChild
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.contact_item, null)
            holderChild = HolderChild(convertView)
            convertView.tag = holderChild
        } else {
            holderChild = convertView.tag as HolderChild

        }
        val item=getChild(groupPosition,childPosition)
        // A failed load shows the default avatar. Glide binds the request to the ImageView, so a
        // recycled row's earlier load is replaced.
        Glide.with(mContext).load(item.user_pic).error(R.mipmap.icon_default_avatar).into(holderChild.head)
        holderChild.name.text=item.user_name
        // These three views are hidden on every bind, so none stays visible on a recycled row.
        // INVISIBLE keeps the space they take in the layout.
        holderChild.lockDesc.visibility=View.INVISIBLE
        holderChild.lockImg.visibility=View.INVISIBLE
        holderChild.judge.visibility=View.INVISIBLE
        convertView!!.layoutParams=AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,convertView.context.dp2px(60))
        return convertView
    }
    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    /**
     * Callback that receives the tapped view with its group and child positions. It is stored
     * through setOnClickListener.
     */
    interface OnClickLongListener{
        fun onClick(view: View,groupPosition:Int,childPosition: Int)
    }
}
