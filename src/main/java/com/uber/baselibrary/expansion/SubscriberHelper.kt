package com.uber.baselibrary.expansion

import android.util.Log
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Observer configured with blocks, as in execute { onNext { } onError { } }. Unset blocks do
 * nothing, except that an error without an onError block is logged.
 */
class SubscriberHelper<T> : Observer<T> {
    private var disposable: Disposable? = null
    private var next: ((T) -> Unit)? = null
    private var error: ((Throwable) -> Unit)? = null
    private var complete: (() -> Unit)? = null
    private var subscribe: ((Disposable) -> Unit)? = null

    /**
     * The item is both the receiver and the argument, so the block may use this, it or a named
     * parameter.
     */
    fun onNext(block: T.(T) -> Unit) {
        next = { it.block(it) }
    }

    /**
     * For a prepared handler object such as a (T) -> Unit class; lambdas take the overload above.
     */
    @Suppress("UNCHECKED_CAST")
    fun onNext(block: Function<Unit>) {
        next = block as (T) -> Unit
    }

    fun onError(block: (Throwable) -> Unit) {
        error = block
    }

    fun onComplete(block: () -> Unit) {
        complete = block
    }

    fun onSubscribe(block: (Disposable) -> Unit) {
        subscribe = block
    }

    override fun onSubscribe(d: Disposable) {
        disposable = d
        subscribe?.invoke(d)
    }

    /**
     * Like RxJava's lambda subscribe, an exception from the onNext block disposes the subscription
     * and goes to onError.
     */
    override fun onNext(t: T) {
        try {
            next?.invoke(t)
        } catch (e: Throwable) {
            disposable?.dispose()
            onError(e)
        }
    }

    override fun onError(e: Throwable) {
        error?.invoke(e) ?: Log.w("SubscriberHelper", "unhandled error", e)
    }

    override fun onComplete() {
        complete?.invoke()
    }
}
