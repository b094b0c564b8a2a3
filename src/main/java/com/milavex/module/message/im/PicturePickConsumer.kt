/*
 * Resolves a picked image to a file path, uploads it under the current time in milliseconds as its
 * name, and passes the callback value to updateDetail as type 2.
 */
package com.milavex.module.message.im

import android.content.Context
import com.qingmei2.rximagepicker.entity.Result
import com.uber.baselibrary.util.FileUtils
import com.milavex.oss.OSSManager
import io.reactivex.functions.Consumer

internal class PicturePickConsumer<T>(private val activity: OrgInfoActivity)
    : Consumer<Result> {

    override fun accept(result: Result) {
        val url = FileUtils.getFilePath(activity as Context, result.uri) ?: ""
        // upload the picked image, then show the uploaded logo
        OSSManager.getOssService().asyncPutImage("${System.currentTimeMillis()}", url) {
            // Runs updateDetail on the main thread, whichever thread the upload callback uses.
            activity.runOnUiThread { activity.updateDetail(2, it) }
        }
    }
}
