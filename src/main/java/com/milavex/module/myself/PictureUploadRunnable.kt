/*
 * When run, sends the given picture url to the server as a user edit. It passes itself to
 * PictureSubscriber so the reply handler can reach the url and the screen.
 */
package com.milavex.module.myself

import com.uber.baselibrary.expansion.execute
import com.milavex.http.UberApi
import com.milavex.http.service.ContactService

class PictureUploadRunnable constructor(val callback: PictureCallback,
                                        val url: String) : Runnable {
    override fun run() {
        UberApi.getInstance().create(ContactService::class.java)
                .editUser(1, pic = url)
                .execute(subscriber = PictureSubscriber(this))
    }
}
