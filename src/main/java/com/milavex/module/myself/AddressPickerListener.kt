/*
 * Turns a three-level picker selection into a dash-joined address string. It stores the string on
 * the screen, shows it as a toast and sends it to the server as the office address. The screen's
 * option lists supply the text. AddressSubscriber reads mAddrss back when the reply arrives, so
 * the field must be set before the request starts.
 */
package com.milavex.module.myself

import android.view.View
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.lxj.androidktx.core.toast
import com.uber.baselibrary.expansion.execute
import com.milavex.http.UberApi
import com.milavex.http.service.ContactService

class AddressPickerListener constructor(val activity: UserEditActivity)
    : OnOptionsSelectListener {
    override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
//返回的分别是三个级别的选中位置
        val tx = if (activity.options1Items.isNotEmpty()) activity.options1Items[options1].pickerViewText else ""
        val ary2 = (activity.options2Items)
        // An empty level becomes an empty string rather than being indexed. For example,
        // first-level text "A" with no second or third entries gives "A--".
        val tx2 = if (ary2.size > 0 && activity.options2Items[options1].size > 0) {
            activity.options2Items[options1][option2]
        } else {
            ""
        }
        val tx3 = if (ary2.size > 0 && activity.options3Items[options1].size > 0 && activity.options3Items[options1][option2].size > 0)
            activity.options3Items[options1][option2][options3] else ""
        activity.mAddrss = "${tx}-${tx2}-${tx3}"
        activity.toast(activity.mAddrss)

        activity.showProgress()
        UberApi.getInstance().create(ContactService::class.java)
                .editUser(15, office_address = activity.mAddrss)
                .execute(subscriber = AddressSubscriber(this))
    }
}
