/*
 * Wraps FriendData as a row for a sectioned adapter; the second constructor builds a header row
 * that carries only a title string.
 */
package com.milavex.bean

import com.chad.library.adapter.base.entity.SectionEntity
import com.milavex.bean.plaza.FriendData

class RelationShipData : SectionEntity<FriendData> {

    constructor(t: FriendData) : super(t)
    constructor(isHeader: Boolean, header: String) : super(isHeader, header)
}
