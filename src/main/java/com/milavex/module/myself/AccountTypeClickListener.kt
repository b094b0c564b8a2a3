/*
 * Opens a single-column option picker over the activity, offering a personal-account label and a
 * company-account label, whenever the attached view is clicked.
 */
package com.milavex.module.myself

import android.view.View
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener

class AccountTypeClickListener(private val activity: UserEditActivity) : View.OnClickListener{
    override fun onClick(v: View?) {
        val accountTypeOptionsSelectListener = object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {

            }
        }

        // build<String>() types the picker's items as plain strings, matching the two-label list
        // passed to setPicker.
        val pvOptions = OptionsPickerBuilder(activity, accountTypeOptionsSelectListener).build<String>()
        pvOptions.setPicker(listOf("个人账号", "公司账号"))
        pvOptions.show()
    }
}
