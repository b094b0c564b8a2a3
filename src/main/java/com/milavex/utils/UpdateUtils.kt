package com.milavex.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import com.uber.baselibrary.expansion.execute
import com.milavex.BuildConfig
import com.milavex.http.UberApi
import com.milavex.http.service.LoginService

/**
 * Asks the backend for the newest version and tells the listener whether it is newer than this
 * build (BuildConfig.VERSION_CODE); with forcedOnly, only a forced newer version counts. A newer
 * version is offered in a dialog that opens its download page; a forced one can't be dismissed.
 * A failed check counts as no update.
 */
object UpdateUtils {

    interface UpdateListener {
        fun needUpdate(needUpdate: Boolean)
    }

    fun update(activity: Activity, listener: UpdateListener, forcedOnly: Boolean = false) {
        UberApi.instance.create(LoginService::class.java)
            .getNewVersion("android", BuildConfig.VERSION_NAME)
            .execute {
                onNext {
                    val item = it.data
                    val newer = it.isOk() && (item?.version?.toIntOrNull() ?: 0) > BuildConfig.VERSION_CODE
                    if (newer && !activity.isFinishing) {
                        AlertDialog.Builder(activity)
                            .setTitle("发现新版本")
                            .setMessage(item?.info)
                            .setCancelable(item?.force != 1)
                            .setPositiveButton("更新") { _, _ ->
                                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(item?.app_url)))
                            }
                            .show()
                    }
                    listener.needUpdate(newer && (!forcedOnly || item?.force == 1))
                }
                onError { listener.needUpdate(false) }
            }
    }
}
