/*
 * A selectable group-type tab: inflation sets the label from the tag's first styled attribute and
 * the starting selection from the second, defaulting to unselected. setClick can then be called at
 * any time to show or hide the dot and swap the label background.
 */
package com.milavex.module.friend.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.milavex.R

class CreateGroupItem @JvmOverloads constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    private val mType: TextView
    private val mDot: View

    init {
        LayoutInflater.from(context).inflate(R.layout.contact_create_group_item, this)
        mType = findViewById(R.id.contact_group_type)
        mDot = findViewById(R.id.contact_dot)
        val a = context.obtainStyledAttributes(attrs, R.styleable.contact_create_group_item)
        mType.text = a.getString(0)
        setClick(a.getBoolean(1, false))
        a.recycle()

    }

    /**
     * INVISIBLE keeps the dot's space, so the label does not shift when the state changes.
     */
    fun setClick(isClick: Boolean) {
        if (isClick) {
            mDot.visibility = View.VISIBLE
            mType.setBackgroundResource(R.drawable.contact_select)
        }
        else {
            mDot.visibility = View.INVISIBLE
            mType.setBackgroundResource(R.drawable.contact_unselect)
        }
    }
}
