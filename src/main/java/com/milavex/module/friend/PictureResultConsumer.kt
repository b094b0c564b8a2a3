/*
 * Resolves a picked image to a file path, uploads it under a current-millisecond name, then passes
 * the returned URL to the activity's uploadPic on the UI thread.
 */
package com.milavex.module.friend

import com.qingmei2.rximagepicker.entity.Result
import com.uber.baselibrary.util.FileUtils
import com.milavex.oss.OSSManager
import io.reactivex.functions.Consumer

class PictureResultConsumer(private val activity: ContactGroupSettingActivity) :Consumer<Result> {
    override fun accept(t: Result?) {
        val path = FileUtils.getFilePath(activity,t!!.uri)
        OSSManager.ossService.asyncPutImage(System.currentTimeMillis().toString(), path?:""
            ){ imgurl ->
            activity.runOnUiThread {
                activity.uploadPic(imgurl)
            }
        }
    }
}
