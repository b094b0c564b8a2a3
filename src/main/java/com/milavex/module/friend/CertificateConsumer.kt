/*
 * Handles an image picker result: resolves the file path, uploads the file through OSSManager
 * under a key of the current time in milliseconds, and stores the callback value in
 * activity.mCertificate.
 */
package com.milavex.module.friend

import com.qingmei2.rximagepicker.entity.Result
import com.uber.baselibrary.util.FileUtils
import com.milavex.oss.OSSManager

import io.reactivex.functions.Consumer

class CertificateConsumer(val activity: CreateGroupActivity) : Consumer<Result> {

    override fun accept(result: Result) {
        var imagePath = FileUtils.getFilePath(activity, result.uri)
        if (imagePath == null) imagePath = ""
        OSSManager.ossService.asyncPutImage(System.currentTimeMillis().toString(), imagePath!!) {
            activity.mCertificate = it
        }
    }
}
