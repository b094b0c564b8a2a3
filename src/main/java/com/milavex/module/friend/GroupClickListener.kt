package com.milavex.module.friend

import android.view.View
import android.widget.ExpandableListView

/**
 * Consumes taps on a group header, so the groups, all expanded after a load, stay open.
 */
object GroupClickListener : ExpandableListView.OnGroupClickListener {
    override fun onGroupClick(parent: ExpandableListView?, v: View?, groupPosition: Int, id: Long): Boolean = true
}
