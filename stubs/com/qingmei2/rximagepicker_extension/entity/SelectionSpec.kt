// Stand-in for RxImagePicker's extension (com.qingmei2.rximagepicker_extension), written from this app's callers (not the real library).
package com.qingmei2.rximagepicker_extension.entity

import com.qingmei2.rximagepicker.ui.ICustomPickerConfiguration
import com.qingmei2.rximagepicker_extension.MimeType
import com.qingmei2.rximagepicker_extension.engine.ImageEngine

/** What a gallery pick may return: which media, and how many items (maxSelectable > 1 allows several). */
class SelectionSpec(
    val mimeTypes: Set<MimeType>,
    val maxSelectable: Int,
    val countable: Boolean,
    val spanCount: Int,
    val imageEngine: ImageEngine?
) : ICustomPickerConfiguration
