package com.milavex.module.plaza

import android.widget.TextView
import com.chad.library.adapter.base.BaseSectionMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.milavex.R
import com.milavex.bean.plaza.ChildTaskEntity
import kotlin.properties.Delegates

/**
 * Shows task choices grouped under section headers. The header row gets its text from the item's
 * header. Items of type 1 show only a name. Items of type 2 also show whether they are the row at
 * selectPosition.
 */
class ChildTaskAdapter (data: List<ChildTaskEntity>) : BaseSectionMultiItemQuickAdapter<ChildTaskEntity, BaseViewHolder>(R.layout.item_child_task_header, data) {

    /**
     * Setting a new value redraws the old row and the new row. For example, 3 to 5 redraws rows 3
     * and 5. Any value of -1 means no row and is skipped.
     */
    var selectPosition : Int by Delegates.observable(-1) { _, oldPostion, newPosition ->
        if (oldPostion> -1 ) notifyItemChanged(oldPostion)
        if(newPosition>-1) notifyItemChanged(newPosition)
    }

    init {
        // Type 1 uses item_child_task_2 and type 2 uses item_child_task_1.
        addItemType(1, R.layout.item_child_task_2);
        addItemType(2, R.layout.item_child_task_1)
    }



    override fun convertHead(helper: BaseViewHolder?, item: ChildTaskEntity?) {
        helper?.getView<TextView>(R.id.taskHeader)?.text = item?.header
    }

    override fun convert(helper: BaseViewHolder?, item: ChildTaskEntity) {
        when (helper?.itemViewType) {
            1 -> {
                helper.getView<TextView>(R.id.textTaskItem).text= item.t.name
            }
            2 -> {
                val taskText = helper.getView<TextView>(R.id.textTaskItem)
                // Compared with the adapter position, so selectPosition must count header rows
                // too.
                taskText.isSelected = selectPosition == helper.adapterPosition
                taskText.text= item.t.name
            }
        }
    }
}
