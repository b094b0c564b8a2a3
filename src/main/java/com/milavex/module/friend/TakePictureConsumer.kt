/*
 * Handles an image picker result: uploads the file through OSSManager under a key of the current
 * time in milliseconds, saves the callback value as activity.mGroupIconPath, and previews the
 * local file in mGroupIcon.
 */
package com.milavex.module.friend

import com.bumptech.glide.Glide
import com.qingmei2.rximagepicker.entity.Result
import com.uber.baselibrary.util.FileUtils
import com.milavex.R
import com.milavex.oss.OSSManager

import io.reactivex.functions.Consumer

class TakePictureConsumer(val activity: CreateGroupActivity) : Consumer<Result> {

    override fun accept(result: Result) {

        var imagePath = FileUtils.getFilePath(activity, result.uri)
        if (imagePath == null) imagePath = ""
        OSSManager.ossService.asyncPutImage(System.currentTimeMillis().toString(), imagePath!!) {

            activity.mGroupIconPath = it
            var tempImagePath = imagePath
            // Posting to the UI thread lets Glide update the view whatever thread the upload
            // callback runs on.
            activity.runOnUiThread {
                Glide.with(activity)
                        .load(tempImagePath)
                        .error(R.mipmap.icon_default_avatar)
                        .into(activity.mGroupIcon)
            }
        }
    }
}
