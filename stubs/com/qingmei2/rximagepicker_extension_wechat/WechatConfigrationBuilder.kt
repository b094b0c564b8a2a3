// Stand-in for RxImagePicker's WeChat extension (com.qingmei2.rximagepicker_extension_wechat), written from this app's callers (not the real library).
package com.qingmei2.rximagepicker_extension_wechat

import com.qingmei2.rximagepicker_extension.MimeType
import com.qingmei2.rximagepicker_extension.engine.ImageEngine
import com.qingmei2.rximagepicker_extension.entity.SelectionSpec

/**
 * In this stub mediaTypeExclusive is dropped and countable and spanCount are only carried into the
 * SelectionSpec, so none of them changes what the platform chooser shows, unlike the library's own
 * picker screen.
 */
class WechatConfigrationBuilder(private val mimeTypes: Set<MimeType>, private val mediaTypeExclusive: Boolean) {
    private var imageEngine: ImageEngine? = null
    private var maxSelectable = 1
    private var countable = false
    private var spanCount = 3

    fun imageEngine(engine: ImageEngine): WechatConfigrationBuilder = apply { imageEngine = engine }

    fun maxSelectable(max: Int): WechatConfigrationBuilder = apply { maxSelectable = max }

    fun countable(countable: Boolean): WechatConfigrationBuilder = apply { this.countable = countable }

    fun spanCount(count: Int): WechatConfigrationBuilder = apply { spanCount = count }

    fun build(): SelectionSpec = SelectionSpec(mimeTypes, maxSelectable, countable, spanCount, imageEngine)
}
