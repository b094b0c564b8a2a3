/*
 * Shows a dialog pinned to the bottom of the screen where the user picks one of three payment
 * types and confirms the choice. A single local, tmpType, holds the current choice: it is set once
 * before the dialog opens and changed by the row click listeners, which also repaint all three
 * rows so just one shows the select background and a visible dot. Pressing OK passes tmpType to
 * the payType callback and then dismisses the dialog. Cancel, or a touch outside the dialog,
 * dismisses it without calling the callback, so callers learn the result only through that
 * callback.
 */
package com.milavex.widget

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.milavex.R
import org.jetbrains.anko.windowManager

/**
 * Has no instance state; each call to show builds a new, independent dialog whose state lives only
 * in that call's locals and listeners.
 */
class PayTypeSelection {

    companion object {
        /**
         * These codes are the only values show passes to its callback, one per selectable row.
         */
        const val WEIPAY: Int = 1
        const val ALIPAY: Int = 2
        const val WALLET: Int = 3

        /**
         * payType is called at most once per dialog, and only from the OK button, with the row
         * last tapped, or ALIPAY if no row was tapped.
         */
        fun show(context: Context, payType: (Int) -> Unit) {
            // Inflated with no parent, so the width and height come from the LayoutParams given to
            // setContentView below.
            val inflate = LayoutInflater.from(context).inflate(
                R.layout.layout_pay_type_selection,
                null
            )
            val dialog = Dialog(context, R.style.transparentFrameWindowStyle)
            dialog.setContentView(
                inflate, ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )

            val zhifubaoLayout = inflate.findViewById<LinearLayout>(R.id.zhifubao)
            val zhifubaoDot = inflate.findViewById<View>(R.id.zhifubao_dot)
            val weixinLayout = inflate.findViewById<LinearLayout>(R.id.weixin)
            val weixinDot = inflate.findViewById<View>(R.id.weixin_dot)
            val walletLayout = inflate.findViewById<LinearLayout>(R.id.wallet)
            val walletDot = inflate.findViewById<View>(R.id.wallet_dot)
            val btnCancel = inflate.findViewById<TextView>(R.id.btn_cancel)
            val btnOk = inflate.findViewById<TextView>(R.id.btn_ok)
            // The click listeners capture and change tmpType. Because it starts at ALIPAY, only
            // the ALIPAY branch of the when below runs, and the zhifubao row opens highlighted.
            var tmpType: Int = ALIPAY
            when (tmpType) {
                WEIPAY -> {
                    zhifubaoLayout.setBackgroundResource(R.drawable.unselect_bg)
                    zhifubaoDot.setVisibility(View.INVISIBLE)
                    weixinLayout.setBackgroundResource(R.drawable.select_bg)
                    weixinDot.setVisibility(View.VISIBLE)
                    walletLayout.setBackgroundResource(R.drawable.unselect_bg)
                    walletDot.setVisibility(View.INVISIBLE)
                }
                ALIPAY -> {
                    zhifubaoLayout.setBackgroundResource(R.drawable.select_bg)
                    zhifubaoDot.setVisibility(View.VISIBLE)
                    weixinLayout.setBackgroundResource(R.drawable.unselect_bg)
                    weixinDot.setVisibility(View.INVISIBLE)
                    walletLayout.setBackgroundResource(R.drawable.unselect_bg)
                    walletDot.setVisibility(View.INVISIBLE)
                }
                WALLET -> {
                    zhifubaoLayout.setBackgroundResource(R.drawable.unselect_bg)
                    zhifubaoDot.setVisibility(View.INVISIBLE)
                    weixinLayout.setBackgroundResource(R.drawable.unselect_bg)
                    weixinDot.setVisibility(View.INVISIBLE)
                    walletLayout.setBackgroundResource(R.drawable.select_bg)
                    walletDot.setVisibility(View.VISIBLE)
                }
            }
            // Every row listener repaints all three rows, not just its own, so the previous
            // selection is cleared whichever row it was.
            zhifubaoLayout.setOnClickListener(View.OnClickListener {
                tmpType = ALIPAY
                zhifubaoLayout.setBackgroundResource(R.drawable.select_bg)
                zhifubaoDot.setVisibility(View.VISIBLE)
                weixinLayout.setBackgroundResource(R.drawable.unselect_bg)
                weixinDot.setVisibility(View.INVISIBLE)
                walletLayout.setBackgroundResource(R.drawable.unselect_bg)
                walletDot.setVisibility(View.INVISIBLE)
            })
            weixinLayout.setOnClickListener(View.OnClickListener {
                tmpType = WEIPAY
                zhifubaoLayout.setBackgroundResource(R.drawable.unselect_bg)
                zhifubaoDot.setVisibility(View.INVISIBLE)
                weixinLayout.setBackgroundResource(R.drawable.select_bg)
                weixinDot.setVisibility(View.VISIBLE)
                walletLayout.setBackgroundResource(R.drawable.unselect_bg)
                walletDot.setVisibility(View.INVISIBLE)
            })
            walletLayout.setOnClickListener(View.OnClickListener {
                tmpType = WALLET
                zhifubaoLayout.setBackgroundResource(R.drawable.unselect_bg)
                zhifubaoDot.setVisibility(View.INVISIBLE)
                weixinLayout.setBackgroundResource(R.drawable.unselect_bg)
                weixinDot.setVisibility(View.INVISIBLE)
                walletLayout.setBackgroundResource(R.drawable.select_bg)
                walletDot.setVisibility(View.VISIBLE)
            })
            btnCancel.setOnClickListener { dialog.dismiss() }
            // tmpType is read when OK is tapped, not when the dialog is built; for example,
            // tapping the wallet row and then OK reports 3.
            btnOk.setOnClickListener {
                payType.invoke(tmpType)
                dialog.dismiss()
            }

            // 设置Dialog从窗体底部弹出
            val dialogWindow = dialog.window
            dialogWindow?.setWindowAnimations(R.style.main_menu_animstyle)
            // Setting y to the full display height places the window as far down as the screen
            // allows, and MATCH_PARENT width spans the whole screen. These steps are skipped if
            // the dialog has no window.
            val lp = dialogWindow?.attributes
            lp?.x = 0
            lp?.y = context.windowManager.defaultDisplay.height
            lp?.width = LinearLayout.LayoutParams.MATCH_PARENT
            lp?.height = LinearLayout.LayoutParams.WRAP_CONTENT
            dialog.onWindowAttributesChanged(lp)
            // A touch outside the dialog behaves like Cancel, so payType is not called.
            dialog.setCanceledOnTouchOutside(true)
            dialog.show()
        }
    }
}
