/*
 * Bottom sheet that lets the user choose a reward amount and reports it as a Double through
 * doReward. The layout is inflated in onCreateDialog and kept in inflate, which the amount
 * observer also uses, so amount may be set before or after the dialog is created. Choosing a radio
 * option writes its preset price into invisibleEdt. The rewardNow button reads that field back,
 * falling back to the last preset price when the field is empty.
 */
package com.milavex.widget

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.uber.baselibrary.expansion.getTextStr
import com.milavex.R
import kotlin.properties.Delegates

class RewardBottomShootDialog : BottomSheetDialogFragment() {


    /**
     * Called once with the chosen price when rewardNow is pressed; if it is null, the press only
     * dismisses the dialog.
     */
    var doReward: ((Double) -> Unit)? = null

    private lateinit var inflate: View

    /**
     * amount may be set before onCreateDialog; the value is shown once the views exist.
     * Setting 20 shows "钱包可用余额：20元".
     */
    var amount: Int by Delegates.observable(0) { _, old, new ->
        if (::inflate.isInitialized) {
            inflate.findViewById<TextView>(R.id.balanceReminder).let {
                it.text = "钱包可用余额：${new}元"
            }
        }
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        inflate = View.inflate(context, R.layout.dialog_user_center_reward, null)
        // The observer skips updates made before inflate exists, so the current amount is written
        // here.
        inflate.findViewById<TextView>(R.id.balanceReminder).text = "钱包可用余额：${amount}元"
        val cancelReward = inflate.findViewById<TextView>(R.id.cancelReward)
        inflate.isClickable = false
        // Both listeners share this local. Pressing rewardNow with no option chosen and an empty
        // field reports 0.0.
        var rewardPrice: Double = 0.0
        // Each option maps to a fixed price. For example, selection2 gives 5.0, which is written
        // to invisibleEdt as "5.0". Any other id keeps the previous price.
        inflate.findViewById<RadioGroup>(R.id.amountSelection)
            .setOnCheckedChangeListener { group, checkedId ->
                when (checkedId) {
                    R.id.selection1 -> {
                        rewardPrice = 1.0
                    }
                    R.id.selection2 -> {
                        rewardPrice = 5.0
                    }
                    R.id.selection3 -> {
                        rewardPrice = 10.0
                    }
                }
                inflate.findViewById<EditText>(R.id.invisibleEdt).setText(rewardPrice.toString())
            }
        inflate.findViewById<Button>(R.id.rewardNow).setOnClickListener {
            if (inflate.findViewById<EditText>(R.id.invisibleEdt).getTextStr().isNotEmpty()) {
                rewardPrice = inflate.findViewById<EditText>(R.id.invisibleEdt)
                    .getTextStr().toDouble()
            }
            doReward?.invoke(rewardPrice)
            dialog.dismiss()
        }
        dialog.setContentView(
            inflate,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
        return dialog
    }

}
