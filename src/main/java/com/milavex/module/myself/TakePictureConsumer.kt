/*
 * Handles each picture returned by the image picker by uploading the file through OSSManager. When
 * the activity's mMaxPic is 1, the resulting URL goes to PictureUploadRunnable on the UI thread.
 * Otherwise URLs are collected until every picked picture is uploaded. The shared selectCount
 * counts accept calls and is compared with the activity's mSelectPicUrls to decide when the batch
 * is complete. The batch is then sent with editUser, the cached user is updated and saved,
 * user-update observers are notified, and the activity closes.
 */
package com.milavex.module.myself

import com.google.gson.Gson
import com.qingmei2.rximagepicker.entity.Result
import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.util.FileUtils
import com.milavex.ProxyFactory
import com.milavex.http.UberApi
import com.milavex.http.UserUtils
import com.milavex.http.service.ContactService
import com.milavex.oss.OSSManager
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref
import java.util.LinkedHashSet
import java.util.UUID

/**
 * selectCount is an IntRef, so one counter held by the caller is shared across every accept call
 * of the same pick.
 */
class TakePictureConsumer(val activity: UserEditActivity, private val selectCount: Ref.IntRef) : Consumer<Result> {
    override fun accept(result: Result) {
        activity.showProgress()

        // Counted per picked picture before its upload starts; picking three pictures brings it to
        // 3, which the completion check below waits for.
        selectCount.element++

        val filePath = FileUtils.getFilePath(activity, result.uri) ?: ""
        // The upload key is the current time in milliseconds plus a random UUID; the callback
        // receives the uploaded URL.
        OSSManager.ossService.asyncPutImage("${System.currentTimeMillis()}-${UUID.randomUUID()}", filePath, true) { url ->
            if (activity.mMaxPic == 1) {
                // With mMaxPic of 1, the URL skips the counter and the set entirely.
                activity.runOnUiThread(PictureUploadRunnable(PictureCallback(this), url))
            } else {
                // Upload callbacks arrive on worker threads, so the shared set is guarded
                val complete = synchronized(LinkedHashSet::class.java) {
                    activity.mSelectPicUrls.add(url)
                    selectCount.element == activity.mSelectPicUrls.size
                }

                // Once every selected picture is uploaded, submit them all at once
                if (complete) {
                    activity.runOnUiThread(Runnable {
                        val picList = activity.mSelectPicUrls
                        // Type 9 writes the joined URLs to head_pic and type 10 to demand_pic,
                        // each through a different editUser argument position; any other type
                        // sends nothing.
                        if (activity.mSelectType == 9) {
                            UberApi.instance.create(ContactService::class.java)
                                    .editUser(activity.mSelectType, null, null, null, null,
                                            null, null, null, null, null,
                                            null, Gson().toJson(picList).replace("[", "").replace("]", ""),
                                            null, null, null, null,
                                            null, null, null, null)
                                    .execute {
                                        onNext { payload ->
                                            if (payload.isOk()) {
                                                // Gson renders two URLs a and b as ["a","b"];
                                                // stripping the brackets stores "a","b" with the
                                                // quotes kept, the same string sent to the server.
                                                UserUtils.getUser()!!.head_pic = Gson().toJson(picList).replace("[", "").replace("]", "")
                                                UserUtils.saveUser(UserUtils.getUser()!!)
                                                ProxyFactory.userUpdateObservable.notifyObservers()
                                                // Progress is hidden and the screen closed only on
                                                // an ok payload; otherwise the activity stays open.
                                                activity.hideProgress()
                                                activity.finish()
                                            }
                                        }
                                    }
                        } else if (activity.mSelectType == 10) {
                            UberApi.instance.create(ContactService::class.java)
                                    .editUser(activity.mSelectType, null, null, null, null,
                                            null, null, null, null, null,
                                            null, null, Gson().toJson(picList).replace("[", "").replace("]", ""),
                                            null, null, null, null,
                                            null, null, null)
                                    .execute {
                                        onNext { payload ->
                                            if (payload.isOk()) {
                                                UserUtils.getUser()!!.demand_pic = Gson().toJson(picList).replace("[", "").replace("]", "")
                                                UserUtils.saveUser(UserUtils.getUser()!!)
                                                ProxyFactory.userUpdateObservable.notifyObservers()
                                                activity.hideProgress()
                                                activity.finish()
                                            }
                                        }
                                    }
                        }

                    })
                }
            }
        }

    }
}
