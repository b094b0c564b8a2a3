/*
 * Handler that holds its target weakly; getReferent returns null once it is collected.
 */
package com.milavex.utils

import android.os.Handler
import java.lang.ref.WeakReference

/**
 * 持有目标对象弱引用的Handler
 */
open class UIHandler<T>(cls: T) : Handler() {
    protected var ref: WeakReference<T>? = WeakReference<T>(cls)

    fun getReferent() = ref?.get()
}
