package com.uber.baselibrary.expansion

import android.view.View
import kotlinx.coroutines.Job

/**
 * Cancels the job when the view is detached from its window; a view that is not attached yet
 * cancels it at once.
 */
class AutoDisposableJob(private val view: View, private val job: Job) : View.OnAttachStateChangeListener {

    init {
        if (view.isAttachedToWindow) {
            view.addOnAttachStateChangeListener(this)
            // A job that ends by itself no longer needs the listener.
            job.invokeOnCompletion { view.post { view.removeOnAttachStateChangeListener(this) } }
        } else {
            job.cancel()
        }
    }

    override fun onViewAttachedToWindow(v: View) = Unit

    override fun onViewDetachedFromWindow(v: View) {
        job.cancel()
        view.removeOnAttachStateChangeListener(this)
    }
}
