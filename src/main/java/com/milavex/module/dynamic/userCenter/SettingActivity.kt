/*
 * Shows the settings screen for one other user, identified by otherSideId, and lets the current
 * user change those settings or report that user. onCreate asks the presenter for the stored
 * settings. It then wires the three SwitchView rows to this activity and shows or hides the star
 * and report rows. settingData writes a SettingBean's flags onto the switches. Each switch change
 * goes back to the presenter as a request. The report flow runs from showDialog, which collects a
 * reason, to report, which posts it and closes the dialog only when the request succeeds.
 */
package com.milavex.module.dynamic.userCenter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.bennyhuo.tieguanyin.annotations.Builder
import com.bennyhuo.tieguanyin.annotations.Required
import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.mvp.BaseMVPActivity
import com.uber.baselibrary.util.SetStatusBarColor
import com.milavex.R
import com.milavex.bean.dynamic.SettingBean
import com.milavex.http.UberApi
import com.milavex.http.UserUtils
import com.milavex.http.service.OtherService
import com.milavex.presenter.dynamic.SettingPresenter
import com.milavex.widget.SwitchView

@Builder
class SettingActivity : BaseMVPActivity<SettingPresenter>(),
    SwitchView.OnStateChangedListener {

    /**
     * Id of the user these settings apply to, sent with every presenter and report request; it
     * stays 0 unless it is set before onCreate.
     */
    @Required
    var otherSideId = 0

    /**
     * Only decides whether the set_to_star row is shown.
     */
    @Required
    var friend = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        SetStatusBarColor(this, R.color.white)
        initToolbar(true, "用户设置")
        presenter.getDynamicSetting(otherSideId)

        findViewById<SwitchView>(R.id.dontSeeHisDynamic).setOnStateChangedListener(this)
        findViewById<SwitchView>(R.id.notAllowedSeeMyDynamic).setOnStateChangedListener(this)
        findViewById<SwitchView>(R.id.toHome).setOnStateChangedListener(this)
        if (friend) {
            findViewById<LinearLayout>(R.id.set_to_star).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.set_to_star).visibility = View.GONE
        }
        // Users cannot report themselves
        if (otherSideId == UserUtils.getUser()?.id) {
            findViewById<LinearLayout>(R.id.jubao).visibility = View.GONE
        } else {
            // When getUser() returns null the comparison is false, so the report row stays
            // visible.
            findViewById<LinearLayout>(R.id.jubao).visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.jubaoTv).setOnClickListener {
            showDialog()
        }
    }

    private fun showDialog() {
        val view = LayoutInflater.from(this)
            .inflate(R.layout.board_dialog_ask, null)
        // Tapping outside does not close the dialog; the cancel button dismisses it.
        val dialogCust = MaterialDialog(this)
            .customView(null, view)
            .cancelOnTouchOutside(false)
        dialogCust.show()
        val tv = view.findViewById<TextView>(R.id.title)
        val editText = view.findViewById<EditText>(R.id.group_ask)
        val btnCancel = view.findViewById<TextView>(R.id.btn_cancel)
        val btnOk = view.findViewById<TextView>(R.id.btn_ok)
        tv.text = "举报理由"
        editText.hint = "请输入举报理由"
        btnCancel.setOnClickListener {
            dialogCust.dismiss()
        }
        btnOk.setOnClickListener {
            // Only a completely empty reason is rejected, so a reason made of spaces alone is
            // still sent.
            if (editText.text.toString().isEmpty()) {
                showError("", "请输入举报理由")
                return@setOnClickListener
            }
            // The dialog closes only through the success callback, so after a failure the typed
            // reason stays on screen for a retry.
            report(editText.text.toString()) {
                dialogCust.dismiss()
            }
        }
    }

    /**
     * Shows progress, posts content with otherSideId through OtherService, and hides progress on
     * both the response and the error path. onSuccess runs only when the response reports isOk;
     * otherwise the server's msg or the exception message is shown as an error.
     */
    internal fun report(content: String, onSuccess: (() -> Unit)) {
        showProgress()
        UberApi.getInstance().create(OtherService::class.java)
            .report(content, otherSideId)
            .execute {
                onNext {
                    hideProgress()
                    if (it.isOk()) {
                        showSuccess("", "举报成功")
                        onSuccess()
                    } else {
                        showError(msg = it.msg)
                    }
                }
                onError {
                    hideProgress()
                    showError(msg = it.message)
                }
            }
    }

    /**
     * A flag opens its switch only when it equals 1, so screen1 = 0 or any other value leaves
     * dontSeeHisDynamic closed.
     */
    fun settingData(data: SettingBean) {
        findViewById<SwitchView>(R.id.dontSeeHisDynamic).setOpened(data.screen1 == 1)
        findViewById<SwitchView>(R.id.notAllowedSeeMyDynamic).setOpened(data.screen2 == 1)
        findViewById<SwitchView>(R.id.toHome).setOpened(data.set_to_home == 1)
    }

    /**
     * Updates the switch's look first and then sends the request. Code 1 maps to dontSeeHisDynamic
     * and code 2 to notAllowedSeeMyDynamic. toggleToOff sends the same calls, so no request
     * carries the new on or off state.
     */
    override fun toggleToOn(view: SwitchView) {
        view.toggleSwitch(true)
        when (view.id) {
            R.id.dontSeeHisDynamic -> {
                presenter.toggleSwitch(1, otherSideId)
            }
            R.id.notAllowedSeeMyDynamic -> {
                presenter.toggleSwitch(2, otherSideId)
            }
            R.id.toHome -> {
                presenter.setFriendTop(otherSideId)
            }
        }
    }

    /**
     * Mirrors toggleToOn except that it draws the switch as off.
     */
    override fun toggleToOff(view: SwitchView) {
        view.toggleSwitch(false)
        when (view.id) {
            R.id.dontSeeHisDynamic -> {
                presenter.toggleSwitch(1, otherSideId)
            }
            R.id.notAllowedSeeMyDynamic -> {
                presenter.toggleSwitch(2, otherSideId)
            }
            R.id.toHome -> {
                presenter.setFriendTop(otherSideId)
            }
        }
    }
}
