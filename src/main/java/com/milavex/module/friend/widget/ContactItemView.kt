/*
 * A contact list row built from XML: the constructor inflates the contact_item layout into itself,
 * caches its child views, and fills the avatar and name from attributes on the tag. The divider
 * line is hidden for the rows with ids contact_cooperate and contact_near_by and shown for every
 * other row.
 */
package com.milavex.module.friend.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.milavex.R

import de.hdodenhof.circleimageview.CircleImageView

class ContactItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {
    private val mHeader: CircleImageView
    private val mName: TextView
    private val mDesc: TextView
    private val mLockState: ImageView
    private val mJudge: TextView
    private val mLine: View

    init {
        LayoutInflater.from(context).inflate(R.layout.contact_item, this)
        mHeader = findViewById(R.id.contact_head)
        mName = findViewById(R.id.contact_name)
        mDesc = findViewById(R.id.contact_description)
        mLockState = findViewById(R.id.contact_lock_state)
        mJudge = findViewById(R.id.contact_judge)
        mLine = findViewById(R.id.contact_line)

        // Index 0 of this styleable holds the name text and index 1 the avatar drawable; a missing
        // avatar attribute yields 0.
        val a = context.obtainStyledAttributes(attrs, R.styleable.contact_item)
        mHeader.setImageResource(a.getResourceId(1, 0))
        mName.text = a.getString(0)
        a.recycle()
        // The id comes from android:id in XML, which the View constructor applies before this
        // block runs.
        if (id == R.id.contact_cooperate || id == R.id.contact_near_by) {
            mLine.visibility = View.INVISIBLE
        }
        else {
            mLine.visibility = View.VISIBLE
        }
    }
}
