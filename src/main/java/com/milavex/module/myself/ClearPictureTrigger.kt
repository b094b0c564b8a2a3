package com.milavex.module.myself

/**
 * 类描述：清除图片请求的触发者，经 callback 回到发起的页面
 *
 */
class ClearPictureTrigger constructor(val callback: PictureCallback)
