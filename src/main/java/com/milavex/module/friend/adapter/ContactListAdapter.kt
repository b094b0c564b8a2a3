/*
 * Binds a letter-grouped contact list to an ExpandableListView. Each group is a
 * ContactListItemWithLetter whose sortLetter heads a section, and each child is a ContactItem from
 * that group's list. Row views are reused through holder objects kept in each view's tag. What a
 * child row shows depends on team_type, isInChargeMode and whether userFromId matches the
 * logged-in user. Taps on the judge text go to OnCommentListener, switch toggles go to
 * OnStateListener, and the adapter never notifies itself when dataList changes.
 */
package com.milavex.module.friend.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.lxj.androidktx.core.dp2px
import com.uber.baselibrary.expansion.setVisible
import com.uber.baselibrary.util.MoneyUtils
import com.milavex.R
import com.milavex.http.UserUtils
import com.milavex.module.friend.entity.ContactItem
import com.milavex.module.friend.entity.ContactListItemWithLetter
import com.milavex.widget.SwitchView
import de.hdodenhof.circleimageview.CircleImageView
import java.util.ArrayList

/**
 * team_type picks the row mode: 1, 2 and 3 each show job and industry with their own extra
 * controls, and any other value hides job and industry.
 */
class ContactListAdapter(context: Context, val team_type: Int,val isInChargeMode :Boolean,val userFromId:Int) : BaseExpandableListAdapter() {

    /**
     * Counts and items are read live from this list, so the caller must call notifyDataSetChanged
     * after replacing or editing it.
     */
    var dataList: MutableList<ContactListItemWithLetter> = ArrayList()
    private var inflater: LayoutInflater
    private var mContext: Context
    /**
     * Both listener calls use a safe call, so without a comment listener judge taps are silently
     * ignored.
     */
    private var mCommentListener: OnCommentListener?=null
    fun setOnCommentListener(listener: OnCommentListener?) {
        this.mCommentListener = listener
    }
    private var mStateListener: OnStateListener?=null
    fun setOnStateListener(listener: OnStateListener?) {
        this.mStateListener = listener
    }
    //初始化
    init {
        inflater = LayoutInflater.from(context)
        mContext = context
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        val holder: HolderGroup
        val v: View
        if (convertView == null) {
            v = inflater.inflate(R.layout.contact_adapter_head, null)
            holder = HolderGroup(v)
            v.tag = holder
        } else {
            v = convertView
            // Reuses the holder stored when this view was first inflated, which relies on the list
            // passing back only views created here for groups.
            holder = v.tag as HolderGroup
        }
        holder.category.text = getGroup(groupPosition).sortLetter
        return v
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {
        val holder: HolderChild
        val v: View
        if (convertView == null) {
            v = inflater.inflate(R.layout.contact_item, null)
            holder = HolderChild(v)
            v.tag = holder
        } else {
            v = convertView
            holder = convertView.tag as HolderChild
        }
        val data = getChild(groupPosition, childPosition)

        // The default avatar is used when the image load fails.
        Glide.with(mContext).load(data.user_pic).error(R.mipmap.icon_default_avatar).into(holder.head)

        holder.name.setText(data.user_name)
        if(team_type==2){

            holder.job.visibility=View.VISIBLE
            holder.job.setText(data.profession_name)
            holder.industryDesc.visibility=View.VISIBLE
            holder.industryDesc.text=data.industry_name
            holder.lockImg.visibility=View.INVISIBLE
            holder.judge.visibility=View.INVISIBLE
            holder.cancel.visibility=View.VISIBLE
            // Reset on every bind because the view may be recycled from another row. The listener
            // below is replaced each time so that it captures this row's data.
            holder.cancel.isOpened = false
            holder.cancel.setOnStateChangedListener(object : SwitchView.OnStateChangedListener {
                override fun toggleToOn(view: SwitchView?) {
                    //打开开关
                    view!!.toggleSwitch(true)
                    Log.i("TAGS","点击了")
                    // Each switch callback reports through the matching OnStateListener method.
                    // This throws if no state listener was set or the
                    // item has no user_id.
                    mStateListener!!.toggleToOn(view!!,data.user_id!!)
                }

                override fun toggleToOff(view: SwitchView?) {
                    //关闭开关
                    view!!.isOpened = false
                    Log.i("TAGS","点击了")
                    mStateListener!!.toggleToOff(view!!,data.user_id!!)
                }
            })

        }else if(team_type==3){
            holder.job.visibility=View.VISIBLE
            holder.job.setText(data.profession_name)
            holder.industryDesc.visibility=View.VISIBLE
            holder.industryDesc.text=data.industry_name
            holder.cancel.visibility=View.INVISIBLE
            holder.lockImg.visibility=View.INVISIBLE
            // A null is_comment, or any value other than 1, counts as not yet commented.
            // UserUtils.user must be non-null here or the bind throws.
            if(data.is_comment==null||data.is_comment!=1){
                holder.judge.visibility=View.VISIBLE
                holder.judge.setVisible(userFromId == UserUtils.user!!.id)
            }else{
                holder.judge.visibility=View.INVISIBLE
            }
        }else if(team_type==1){
            holder.job.visibility=View.VISIBLE
            holder.job.setText(data.profession_name)
            holder.industryDesc.visibility=View.VISIBLE
            holder.industryDesc.text=data.industry_name
            // Outside charge mode a type 1 row hides both the judge text and the lock.
            if(isInChargeMode){
                holder.judge.visibility=View.VISIBLE
                // If is_open is not 1, the row offers amount setup. Otherwise it shows the two
                // amounts and the lock.
                if(data.is_open==null||data.is_open!=1){
                    holder.judge.setText("金额设置")
                    holder.lockImg.visibility=View.INVISIBLE
                }else{
                    // Amounts are held in fen and shown in yuan; a missing amount counts as zero,
                    // e.g. add_money 150 and host_money 0 give "1.5/0元" if FenToYuan drops
                    // trailing zeros.
                    holder.judge.setText(MoneyUtils.FenToYuan((data.add_money?:0))+"/"+MoneyUtils.FenToYuan(data.host_money?:0)+"元")
                    holder.lockImg.visibility=View.VISIBLE
                    holder.lockImg.setVisible(userFromId == UserUtils.user!!.id)
                }
            }else{
                holder.judge.visibility=View.INVISIBLE
                holder.lockImg.visibility=View.INVISIBLE
            }
        }else{
            // Only job and industry are changed here. Judge, lock and switch keep whatever
            // visibility the view already had.
            holder.job.visibility=View.GONE
            holder.industryDesc.visibility=View.GONE
        }
        // Set on every bind for the row's own data: type 3 evaluates the member, type 1 in charge
        // mode opens the amount dialog; other types do nothing.
        holder.judge.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Repeats the bind conditions, so a tap does nothing on a row that is already
                // commented or already opened. For example, with is_open 1 in charge mode the text
                // shows the amounts and the tap is ignored.
                if(team_type==3){
                    if(data.is_comment==null||data.is_comment!=1){
                        mCommentListener?.onComment(data)
                    }
                }
                if(team_type==1&&isInChargeMode){
                    if(data.is_open==null||data.is_open!=1){
                       mCommentListener?.onChargeProtect(data)
                    }
                }
            }
        })

        // Forces full width and a 60 dp height converted to pixels. This is needed because the row
        // was inflated without a parent, which drops the layout's own root size.
        v.setLayoutParams(AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, v.context.dp2px(60)))
        return v
    }

    override fun getGroup(p0: Int): ContactListItemWithLetter {
        return dataList[p0]
    }

    override fun getChild(p0: Int, p1: Int): ContactItem {
        // Returns an empty ContactItem when the group's list or the slot is null. An index past
        // the list's end still throws.
        return if (dataList[p0].list != null &&  dataList[p0].list?.get(p1) != null ) dataList[p0].list?.get(p1)!! else ContactItem()
    }

    override fun getGroupCount(): Int {
        return dataList.size
    }

    override fun getChildrenCount(p0: Int): Int {
        // A group with a null list counts as having no children.
        return dataList[p0].list?.size?:0
    }

    /**
     * Ids equal positions, so an item that moves to another position gets a different id even
     * though hasStableIds returns true.
     */
    override fun getChildId(p0: Int, p1: Int): Long {
        return p1.toLong()
    }

    override fun getGroupId(p0: Int): Long {
        return p0.toLong()
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    override fun isChildSelectable(p0: Int, p1: Int): Boolean {
        return true
    }

    /**
     * Looks up every child-row view once per inflated view. getChildView then changes only their
     * content and visibility.
     */
    inner class HolderChild (v: View) {
         val head: CircleImageView = v.findViewById(R.id.contact_head)

         var name: TextView = v.findViewById(R.id.contact_name)

         var job: TextView = v.findViewById(R.id.contact_job)
         val industryDesc: TextView = v.findViewById(R.id.contact_description)
         val lockImg: ImageView=v.findViewById(R.id.contact_lock_state)
         val judge: TextView =v.findViewById(R.id.contact_judge)
        val cancel: SwitchView =v.findViewById(R.id.contact_cancel)

    }

    inner class HolderGroup (v: View) {
        var category: TextView = v.findViewById(R.id.contact_category)
    }


    //评论和解锁回调
    interface OnCommentListener {
        /**
         * onComment fires only for team_type 3 rows not yet commented. onChargeProtect fires only
         * for type 1 rows in charge mode whose is_open is not 1.
         */
        fun onComment(data: ContactItem)
        fun onChargeProtect(data: ContactItem)
    }

    //解锁用户回调
    interface OnStateListener {
        /**
         * Called after the switch has been set to its new state, with the row's user_id.
         */
        fun toggleToOff(view:SwitchView, user_id:Int)
        fun toggleToOn(view:SwitchView,user_id:Int)
    }
}
