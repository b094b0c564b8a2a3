package com.milavex.module.friend

import android.app.Dialog
import android.view.View
import android.widget.EditText
import com.uber.baselibrary.util.MoneyUtils
import com.milavex.module.friend.entity.ContactItem

/**
 * OK button of the charge-protection dialog: sends the add-friend amount and the owner's share,
 * typed in yuan and sent in fen, for one member of the team. On success the dialog closes and the
 * member list reloads, so the row shows the amounts; otherwise the dialog stays open.
 */
open class ChargeProtectConfirmListener(
        private val activity: ContactListActivityV2,
        private val addMoney: EditText,
        private val hostMoney: EditText,
        private val data: ContactItem,
        private val dialog: Dialog
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val add = addMoney.text.toString()
        if (add.isEmpty()) {
            activity.showError("", "请输入加好友金额")
            return
        }
        activity.showProgress()
        // An empty share counts as 0.
        activity.presenter.editProtect(activity.team_id, data.user_id ?: 0,
                MoneyUtils.YuanToFen(add), MoneyUtils.YuanToFen(hostMoney.text.toString()),
                onSuccess = {
                    activity.hideProgress()
                    dialog.dismiss()
                    activity.showSuccess("", "设置成功")
                    activity.presenter.getCotactList(activity.team_id, activity.team_type, true)
                },
                onFail = {
                    activity.hideProgress()
                    activity.showError("", "设置失败,请稍后重试")
                })
    }
}
