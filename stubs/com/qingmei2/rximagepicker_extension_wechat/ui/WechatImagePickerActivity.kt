// Stand-in for RxImagePicker's WeChat extension (com.qingmei2.rximagepicker_extension_wechat), written from this app's callers (not the real library).
package com.qingmei2.rximagepicker_extension_wechat.ui

import android.app.Activity

/** Only named by @Gallery(componentClazz = ...); the stand-in picker never starts it. */
class WechatImagePickerActivity : Activity()
