/*
 * Fills a LinearLayout with one clickable text tag per team and hides the layout when there are
 * none. Tapping a tag opens ContactListActivityV2 for that team, passing its id and name as
 * extras.
 */
package com.milavex.utils

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.lxj.androidktx.core.gone
import com.lxj.androidktx.core.margin
import com.milavex.R
import com.milavex.bean.dynamic.Team
import com.milavex.http.UserUtils
import com.milavex.module.friend.ContactListActivityV2
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.textColorResource

@JvmName("tagsGenerateOn")
fun LinearLayout.tagsGenerate(teams: List<Team>?) = tagsGenerate(this, teams)

fun tagsGenerate(layout: LinearLayout, teams: List<Team>?) {
    // A null or empty list hides the layout and adds no tags.
    if (teams.isNullOrEmpty()) {
        layout.gone()
        return
    }
    layout.visibility = View.VISIBLE

    // Clears tags from an earlier call, so binding the same layout again replaces the tags rather
    // than appending to them.
    layout.takeIf { it.childCount > 0 }?.apply {
        removeAllViews()
    }


    for (team in teams) {

        val textView = TextView(layout.context).apply {
            backgroundResource = R.drawable.blue_tag_background
            textSize = 10f
            textColorResource = R.color.colorPrimary
            text = team.name
            setOnClickListener {
                Intent(it.context, ContactListActivityV2::class.java).apply {
                    putExtra("team_type", 1)
                    putExtra("team_id", team.id)
                    putExtra("KEY_CONTACT_TITLE", team.name)
                    // Runs on click: UserUtils.user must be set by then, or the !! throws.
                    if (team.user_id !=
                        UserUtils.user!!.id) {
                        putExtra("KEY_CONTACT_TITLE", team.name)
                    } else {
                        putExtra("KEY_CONTACT_TITLE", team.name)
                    }
                    it.context.startActivity(this)
                }
            }
        }
        layout.addView(textView)
        // Adds a right margin of 2 between adjacent tags.
        textView.margin(0, 0, 2, 0)

    }
}
