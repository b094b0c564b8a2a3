/*
 * Binds one friend request to a list row and wires the row's buttons to the server. setData fills
 * in name, avatar and profession, then form_type picks the source text and which buttons show, and
 * is_agree then sets the add button's state on top of that. Tapping ignore sends ignoreAskFor and,
 * on success, hands the row position to ignoreCallback so the owner can update the list. Tapping
 * add opens a confirmation dialog whose two buttons both send allowAskFor, with 2 or 1, and on
 * success redraw the row as added.
 */
package com.milavex.module.message

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.lxj.androidktx.core.gone
import com.lxj.androidktx.core.visible
import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.expansion.ifNotNull
import com.uber.baselibrary.expansion.loadUrl
import com.uber.baselibrary.widget.RecyclerHolder
import com.milavex.R
import com.milavex.bean.message.FriendRequest
import com.milavex.http.UberApi
import com.milavex.http.UserUtils
import com.milavex.http.service.OtherService
import de.hdodenhof.circleimageview.CircleImageView
import org.jetbrains.anko.textColor

/**
 * The context is kept separately from the row view because the add dialog's layout and
 * MaterialDialog are built from it.
 */
class ApplyHolder(val item: View, val context: Context) : RecyclerHolder<FriendRequest>(item) {
    /**
     * Set by the owner of the list; it receives the position bound in setData, and only after the
     * server reports isOk. If it is null, a successful ignore changes nothing on screen.
     */
    var ignoreCallback: ((position: Int) -> Unit)? = null//拒绝点击回调

    override fun setData(view: View, data: FriendRequest, position: Int) {
        view.findViewById<TextView>(R.id.inviteesName).text = data.user_name
        view.findViewById<CircleImageView>(R.id.inviteesAvatar)
                .loadUrl(data.user_pic, ivId = R.mipmap.icon_default_avatar)

        view.findViewById<TextView>(R.id.inviteesJob).text = data.profession_name
        // A form_type of 1 shows the team source and the reward, and 2 shows only the invite
        // button. Any other value hides the source and invite and shows ignore and add.
        when (data.form_type) {
            1 -> {
                view.findViewById<TextView>(R.id.inviteesSource).visible()
                view.findViewById<TextView>(R.id.inviteesSource)
                        .text = "由\"${data.team_user_name}\"能人团添加"
                // With no money the reward text is cleared.
                view.findViewById<TextView>(R.id.rewardAmount).text =
                        data.money?.let { "奖励${data.money}元" } ?: ""
                view.findViewById<TextView>(R.id.invite).gone()
                view.findViewById<TextView>(R.id.ignore).visible()
                view.findViewById<TextView>(R.id.add).visible()
            }
            2 -> {
                view.findViewById<TextView>(R.id.inviteesSource).visible()
                view.findViewById<TextView>(R.id.inviteesSource)
                        .text = "拼团申请"
                view.findViewById<TextView>(R.id.invite).visible()
                view.findViewById<TextView>(R.id.ignore).gone()
                view.findViewById<TextView>(R.id.add).gone()
            }
            else -> {
                view.findViewById<TextView>(R.id.inviteesSource).gone()
                view.findViewById<TextView>(R.id.invite).gone()
                view.findViewById<TextView>(R.id.ignore).visible()
                view.findViewById<TextView>(R.id.add).visible()
            }
        }
        // This runs after the form_type block, so its visibility changes win. For example,
        // form_type 2 hides ignore, but is_agree 2 makes it visible again. The else branch leaves
        // ignore as form_type set it.
        when (data.is_agree) {
            1 -> {
                view.findViewById<TextView>(R.id.add).text = "已添加"
                view.findViewById<TextView>(R.id.ignore).gone()
                view.findViewById<TextView>(R.id.add).textColor = Color.parseColor("#8798AD")
            }
            2 -> {
                view.findViewById<TextView>(R.id.add).text = "添加"
                view.findViewById<TextView>(R.id.ignore).visible()
                view.findViewById<TextView>(R.id.add).textColor = Color.parseColor("#2E5BFF")
            }
            else -> {
                view.findViewById<TextView>(R.id.add).text = "添加"
                view.findViewById<TextView>(R.id.add).textColor = Color.parseColor("#2E5BFF")
            }
        }
        // With a null id the tap does nothing and no request is sent.
        view.findViewById<TextView>(R.id.ignore).setOnClickListener {
            data.id?.let {
                UberApi.instance.create(OtherService::class.java).ignoreAskFor(it).execute {
                    onNext {
                        if (it.isOk) {
                            ignoreCallback?.invoke(position)
                        } else {
                            // A failed reply with no msg gives no feedback at all.
                            it.msg?.let { msg -> Toast.makeText(view.context, msg, Toast.LENGTH_SHORT).show() }
                        }
                    }
                }
            }
        }
        view.findViewById<TextView>(R.id.add).setOnClickListener {
            // Both the request id and a logged-in user's id must be non-null for the dialog to
            // open. The user id itself goes unused.
            ifNotNull(data.id, UserUtils.getUser()?.id) { requestId, _ ->
                val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_add_team, null)
                val dialog = MaterialDialog(context)
                        .customView(view = dialogView)
                        .cancelOnTouchOutside(false)
                dialog.show()
                val btnCancel = dialogView.findViewById<TextView>(R.id.btn_cancel)
                val btnOk = dialogView.findViewById<TextView>(R.id.btn_ok)
                dialogView.findViewById<ImageView>(R.id.apply_close).setOnClickListener {
                    dialog.dismiss()
                }
                btnCancel.setOnClickListener {
                    // The cancel button sends the value 2. On success it still marks the row as
                    // added, the same as ok.
                    UberApi.instance.create(OtherService::class.java).allowAskFor(requestId, 2).execute {
                        onNext {
                            if (it.isOk) {
                                view.findViewById<TextView>(R.id.add).text = "已添加"
                                view.findViewById<TextView>(R.id.ignore).gone()
                                view.findViewById<TextView>(R.id.add)
                                        .textColor = Color.parseColor("#8798AD")
                            }
                        }
                    }
                    // The dialog is dismissed right after the request is dispatched, without
                    // waiting for the reply. A later success then updates the row view captured in
                    // this call.
                    dialog.dismiss()
                }
                btnOk.setOnClickListener {
                    // The ok button sends the value 1. Its success handling matches the cancel
                    // branch.
                    UberApi.instance.create(OtherService::class.java).allowAskFor(requestId, 1).execute {
                        onNext {
                            if (it.isOk) {
                                view.findViewById<TextView>(R.id.add).text = "已添加"
                                view.findViewById<TextView>(R.id.ignore).gone()
                                view.findViewById<TextView>(R.id.add)
                                        .textColor = Color.parseColor("#8798AD")
                            }
                        }
                    }
                    dialog.dismiss()
                }
            }
        }
    }
}
