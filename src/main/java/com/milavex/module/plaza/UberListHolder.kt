/*
 * Binds one SeniorityData entry to a recycled list row. The row shows an avatar, a name, a
 * profession, a secondary line chosen by userType, a strip of mutual-friend avatars with a count,
 * and an add-friend action sent through PlazaService. Each bind looks views up by id and resets
 * state a previous entry may have left, such as the friend strip and the count label. The
 * add-friend click posts a request for the logged-in user and, in the callback, swaps the add
 * button for the added label.
 */
package com.milavex.module.plaza

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lxj.androidktx.core.gone
import com.lxj.androidktx.core.toast
import com.lxj.androidktx.core.visible
import com.uber.baselibrary.expansion.OtherWise
import com.uber.baselibrary.expansion.WhitData
import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.expansion.loadUrl
import com.uber.baselibrary.expansion.setVisible
import com.uber.baselibrary.widget.RecyclerHolder
import com.milavex.R
import com.milavex.bean.plaza.SeniorityData
import com.milavex.http.UberApi
import com.milavex.http.UserUtils
import com.milavex.http.service.PlazaService
import com.milavex.module.startPeopleRelationshipActivity
import de.hdodenhof.circleimageview.CircleImageView
import org.jetbrains.anko.dip

class UberListHolder(val item: View, val userType: Int?) : RecyclerHolder<SeniorityData>(item) {
    override fun setData(view: View, data: SeniorityData, position: Int) {

        // The current user's own row has no friend actions
        if (data.user_id == UserUtils.user!!.id) {
            item.findViewById<TextView>(R.id.addFriend).gone()
            item.findViewById<TextView>(R.id.added).gone()
        }

        // Falls back to the default avatar icon when the picture fails to load.
        item.findViewById<CircleImageView>(R.id.uberAvatar).loadUrl(data.pic, error = R.mipmap.icon_default_avatar)
        item.findViewById<TextView>(R.id.uberName).text = data.name
        // Profession label visibility follows whether profession_name has text.
        item.findViewById<TextView>(R.id.uberJob).setVisible(!data.profession_name.isNullOrEmpty())
        item.findViewById<TextView>(R.id.uberJob).text = data.profession_name
        item.findViewById<TextView>(R.id.added).setVisible(data.is_friend == 1)
        // userType picks the secondary line: 1 and any unlisted value, null included, both show
        // industry_name, 3 shows the leader line and 4 shows info.
        when (userType) {
            1 -> {
                // The setVisible call below overrides this, so the final state depends on whether
                // industry_name has text.
                item.findViewById<TextView>(R.id.industry).visible()
                item.findViewById<TextView>(R.id.industry).setVisible(!data.industry_name.isNullOrEmpty())
                item.findViewById<TextView>(R.id.industry).text = data.industry_name
            }
            3 -> {
                item.findViewById<TextView>(R.id.industry).visible()
                // For example, user_name "A" and number 5 give "团长：A(5人)", meaning leader A with 5
                // people; this branch shows the line even when those fields are empty.
                item.findViewById<TextView>(R.id.industry).text = "团长：${data.user_name}(${data.number}人)"
            }

            4 -> {
                item.findViewById<TextView>(R.id.industry).visible()
                item.findViewById<TextView>(R.id.industry).text = data.info
            }
            else -> {
                item.findViewById<TextView>(R.id.industry).visible()
                item.findViewById<TextView>(R.id.industry).setVisible(!data.industry_name.isNullOrEmpty())
                item.findViewById<TextView>(R.id.industry).text = data.industry_name
            }
        }

        // Hidden for every row once the secondary line is set, whatever the own-row check above
        // did.
        item.findViewById<TextView>(R.id.addFriend).gone()

        val context = view.context
        // Rows are recycled, so avatars from the previous entry are cleared before this entry's
        // avatars are added.
        item.findViewById<LinearLayout>(R.id.friendLayout).removeAllViews()
        // One 14dp square params object with a 6dp end margin is shared by every avatar added
        // below.
        val params = LinearLayout.LayoutParams(
            context.dip(14), context.dip(14)
        )
        params.marginEnd = context.dip(6)
        // A null relation or null friend_data leaves the strip empty.
        data.relation?.friend_data?.forEach {
            val image = ImageView(view.context)
            image.loadUrl(it.pic, error = R.mipmap.icon_default_avatar)
            image.layoutParams = params
            item.findViewById<LinearLayout>(R.id.friendLayout).addView(image)
        }
        // Tapping the strip opens the relationship screen for this row's user.
        item.findViewById<LinearLayout>(R.id.friendLayout).setOnClickListener {
            context.startPeopleRelationshipActivity(data.user_id)
        }
        item.findViewById<TextView>(R.id.friendCountTv).text = ""
        if (data.relation != null) {
            // The count label is written only when relation exists and friend_total is non-zero;
            // otherwise it stays empty, as it is cleared above for reused holders.
            if (data.relation?.friend_total != 0)
                // For example, friend_total 3 gives "3个共同好友", meaning three mutual friends.
                item.findViewById<TextView>(R.id.friendCountTv).text = "${data.relation?.friend_total}个共同好友"
        }
        item.findViewById<TextView>(R.id.addFriend).setOnClickListener {
            // Nothing is sent when no user is logged in; the request names this row's user, with
            // the current user as owner.
            UserUtils.user?.let { user ->
                UberApi
                    .instance
                    .create(PlazaService::class.java)
                    .addFriend(
                        user_id = data.user_id,
                        owner_id = user.id,
                        form_type = 6
                    )
                    .execute {
                        this.onNext { payload ->
                            val ext = when {
                                // A successful payload shows a success toast and swaps the add
                                // button for the added label.
                                payload.isOk -> {
                                    view.context.toast("添加好友成功")
                                    item.findViewById<TextView>(R.id.added).visible()
                                    item.findViewById<TextView>(R.id.addFriend).gone()
                                    WhitData(Unit)
                                }
                                else -> OtherWise
                            }
                            when (ext) {
                                is OtherWise -> {
                                    // A non-OK payload also ends with the add button hidden and
                                    // the added label shown, only without the toast.
                                    item.findViewById<TextView>(R.id.addFriend).gone()

                                    item.findViewById<TextView>(R.id.added).visible()
                                }
                                is WhitData<*> -> ext.data
                            }
                        }
                    }
            }

        }
    }

}
