package com.milavex.bean.plaza

import com.chad.library.adapter.base.entity.SectionMultiEntity

/**
 * Rows for a sectioned list; a header row carries only its title, other rows wrap one Child.
 */
class ChildTaskEntity : SectionMultiEntity<Child> {
    // 2: item without sub list, 1: item with sub list
    override fun getItemType(): Int {
        return if (t.child == null) 2 else 1
    }

    constructor(childTask: Child) : super(childTask)
    constructor(isHeader: Boolean, header: String) : super(isHeader, header)
}
