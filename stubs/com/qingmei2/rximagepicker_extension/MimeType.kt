// Stand-in for RxImagePicker's extension (com.qingmei2.rximagepicker_extension), written from this app's callers (not the real library).
package com.qingmei2.rximagepicker_extension

enum class MimeType(val mimeTypeName: String) {
    IMAGE("image/*"),
    VIDEO("video/*");

    companion object {
        @JvmStatic
        fun ofImage(): Set<MimeType> = setOf(IMAGE)

        @JvmStatic
        fun ofVideo(): Set<MimeType> = setOf(VIDEO)
    }
}
