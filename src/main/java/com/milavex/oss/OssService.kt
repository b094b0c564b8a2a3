/*
 * asyncPutImage builds an object key under image/, starts an asynchronous upload and reports
 * either a presigned public URL or "" through its callback. asyncPutMultipleImages starts one such
 * upload per path at the same time and collects the answers by index, then answers once with all
 * of them.
 */
package com.milavex.oss

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import java.io.File

/**
 * Uploads local images to the bucket and hands back their public URLs, or "" when an upload fails.
 */
class OssService(private val oss: OSS, private val bucket: String) {

    fun asyncPutImage(key: String, path: String, compress: Boolean = false, callback: (String) -> Unit) {
        // The file's extension is kept: key 17_0 with path /a/b/photo.jpg gives image/17_0.jpg,
        // and a file name without a dot gives image/17_0.
        val objectKey = "image/$key${File(path).name.substringAfterLast('.', "").let { if (it.isEmpty()) "" else ".$it" }}"
        oss.asyncPutObject(PutObjectRequest(bucket, objectKey, path),
            object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                    callback(oss.presignPublicObjectURL(bucket, objectKey))
                }

                override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
                    callback("")
                }
            })
    }

    fun asyncPutMultipleImages(paths: List<String>, callback: (List<String>) -> Unit) {
        // Answers are stored by index, so the output order matches paths however the uploads
        // finish; a failed upload leaves "" in its slot.
        val urls = arrayOfNulls<String>(paths.size)
        // Counted down under the lock on urls, so only the last upload to finish calls back. Keys
        // combine the time with the index, so uploads started in the same millisecond still
        // differ.
        var left = paths.size
        paths.forEachIndexed { index, path ->
            asyncPutImage("${System.currentTimeMillis()}_$index", path) { url ->
                synchronized(urls) {
                    urls[index] = url
                    left--
                    if (left == 0) callback(urls.map { it ?: "" })
                }
            }
        }
    }
}
