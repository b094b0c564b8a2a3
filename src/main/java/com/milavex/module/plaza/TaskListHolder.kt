/*
 * Fills one task row from a Data item.
 */
package com.milavex.module.plaza

import android.view.View
import com.uber.baselibrary.expansion.loadUrl
import com.uber.baselibrary.util.MoneyUtils
import com.uber.baselibrary.widget.RecyclerHolder
import com.milavex.bean.plaza.Data
import kotlinx.android.synthetic.main.item_task_list.view.*

class TaskListHolder(val item: View) : RecyclerHolder<Data>(item) {

    override fun setData(view: View, data: Data, position: Int) {
        // The views are looked up on the holder's item, not on the view parameter.
        with(item) {
            taskIcon.loadUrl(data.pic)
            taskTitle.text = data.title
            // The stored price is in fen and is shown converted to yuan after a label.
            taskPrice.text = "价格：${MoneyUtils.FenToYuan(data.price)}"
            taskInfo.text = data.info
            publisherName.text = data.user_name
        }
    }
}
