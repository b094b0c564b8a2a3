package com.milavex.module.plaza

import android.view.View
import android.widget.TextView
import com.uber.baselibrary.expansion.loadUrl
import com.uber.baselibrary.expansion.setVisible
import com.uber.baselibrary.widget.RecyclerHolder
import com.milavex.R
import com.milavex.bean.plaza.SeniorityData
import com.milavex.http.UserUtils
import de.hdodenhof.circleimageview.CircleImageView

/**
 * One row of a ranking list (item_seniority_lsit): rank, avatar, name, job and industry. The add
 * button is shown for people who are not yet friends and not the current user; SeniorityFragment
 * wires its click.
 */
open class SeniorityHolder(val item: View) : RecyclerHolder<SeniorityData>(item) {
    override fun setData(view: View, data: SeniorityData, position: Int) {
        item.findViewById<TextView>(R.id.rankingNum).text = "${position + 1}"
        item.findViewById<CircleImageView>(R.id.uberAvatar).loadUrl(data.pic, error = R.mipmap.icon_default_avatar)
        item.findViewById<TextView>(R.id.uberName).text = data.name
        item.findViewById<TextView>(R.id.uberJob).text = data.profession_name
        item.findViewById<TextView>(R.id.industry).text = data.industry_name
        item.findViewById<TextView>(R.id.added).setVisible(data.is_friend == 1)
        item.findViewById<TextView>(R.id.addFriend).setVisible(data.is_friend != 1 && data.user_id != UserUtils.user?.id)
    }
}
