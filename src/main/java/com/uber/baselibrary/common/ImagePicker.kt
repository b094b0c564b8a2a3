/*
 * Declares image sources for RxImagePicker: each method returns an Observable of Result for the
 * picked image. The annotation on each method chooses the source, so callers subscribe to get the
 * selection.
 */
package com.uber.baselibrary.common

import android.content.Context
import com.qingmei2.rximagepicker.entity.Result
import com.qingmei2.rximagepicker.entity.sources.Camera
import com.qingmei2.rximagepicker.entity.sources.Gallery
import com.qingmei2.rximagepicker.ui.ICustomPickerConfiguration
import com.qingmei2.rximagepicker_extension_wechat.ui.WechatImagePickerActivity
import io.reactivex.Observable

interface ImagePicker {
    @Camera
    fun openCamera(context: Context): Observable<Result>

    /**
     * The gallery opens WechatImagePickerActivity as a full activity, set up by the given
     * configuration.
     */
    @Gallery(componentClazz = WechatImagePickerActivity::class, openAsFragment = false)
    fun openGallery(context: Context, config: ICustomPickerConfiguration): Observable<Result>
}
