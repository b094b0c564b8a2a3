// Stand-in for Tieguanyin's runtime (com.bennyhuo.tieguanyin), written from this app's callers (not the real library).
package com.bennyhuo.tieguanyin.runtime

import android.app.Application
import com.bennyhuo.tieguanyin.runtime.core.ActivityBuilder

object Tieguanyin {
    @JvmStatic
    fun init(application: Application) {
        ActivityBuilder.init(application)
    }
}
