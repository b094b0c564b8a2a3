package com.milavex.module.myself

/**
 * 类描述：单张图片上传的回调，持有发起选图的 action，上传后的请求经它回到 UserEditActivity
 *
 */
class PictureCallback constructor(val action: TakePictureConsumer)
