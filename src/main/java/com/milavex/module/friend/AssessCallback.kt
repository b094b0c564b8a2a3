package com.milavex.module.friend

import android.view.View
import android.widget.EditText
import com.milavex.R
import com.milavex.module.friend.entity.AssessItem
import com.milavex.module.friend.entity.ContactItem

/**
 * Receives the assessment tags and opens the evaluation dialog for one member: up to six tags to
 * pick (updateAssess), a comment and OK / cancel. OK sends the picked tag ids, comma-separated,
 * with the comment; on success the dialog closes and the list reloads, so the member's row no
 * longer offers an evaluation.
 */
open class AssessCallback(private val activity: ContactListActivityV2, private val data: ContactItem) : (List<AssessItem>) -> Unit {
    override fun invoke(assess: List<AssessItem>) {
        val layout = activity.layoutInflater.inflate(R.layout.contact_assess, null)
        val dialog = activity.showDialog(layout)
        activity.updateAssess(layout, assess)
        val info = layout.findViewById<EditText>(R.id.assess_info)
        layout.findViewById<View>(R.id.cancel).setOnClickListener { dialog.dismiss() }
        layout.findViewById<View>(R.id.ok).setOnClickListener {
            if (info.text.toString().isEmpty()) {
                activity.showError("", "请输入评价内容")
                return@setOnClickListener
            }
            activity.showProgress()
            activity.presenter.submitCommit(data.user_id ?: 0, activity.team_id, info.text.toString(),
                    activity.mSelectAssess.joinToString(","),
                    onSuccess = {
                        activity.hideProgress()
                        dialog.dismiss()
                        activity.showSuccess("", "评价成功")
                        activity.presenter.getCotactList(activity.team_id, activity.team_type, true)
                    },
                    onFail = {
                        activity.hideProgress()
                        activity.showError("", "评价失败,请稍后重试")
                    })
        }
    }
}
