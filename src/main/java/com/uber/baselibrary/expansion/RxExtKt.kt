/*
 * Kotlin wrappers for subscribing RxJava observables and for starting coroutines from clicks. Each
 * execute variant builds a SubscriberHelper from a configuration block. It subscribes upstream on
 * the io scheduler and delivers on the main thread. When a lifecycle owner is given, it routes
 * through AutoDispose so the subscription is disposed with that lifecycle. enqueue does the same
 * but leaves threading to the caller. onClickAutoDisposable launches a coroutine on each click and
 * passes the Job with the clicked view to asAutoDispose.
 */
@file:JvmName("RxExtKt")

package com.uber.baselibrary.expansion

import android.view.View
import androidx.lifecycle.LifecycleOwner
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

fun <T> Observable<T>.execute(view: LifecycleOwner? = null, subscriber: SubscriberHelper<T>.() -> Unit) {
    // The configuration block runs before subscribing, so every callback it sets is in place when
    // the first event arrives.
    val subscribe = SubscriberHelper<T>().apply(subscriber)
    if (view != null) {
        this.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable<T>(AndroidLifecycleScopeProvider.from(view)))
            .subscribe(subscribe)
    }else {
        // Without an owner nothing disposes the subscription, so it lasts until the observable
        // terminates.
        this.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(subscribe)
    }
}

/**
 * The same call with the configuration named onSuccess, e.g. execute(onSuccess = handler).
 */
fun <T> Observable<T>.execute(onSuccess: SubscriberHelper<T>.() -> Unit, view: LifecycleOwner? = null) =
    execute(view, onSuccess)

/**
 * The same call with the observable as the first argument, e.g. execute(service.list(), view) { }.
 */
@JvmName("executeObservable")
fun <T> execute(observable: Observable<T>, view: LifecycleOwner? = null, subscriber: SubscriberHelper<T>.() -> Unit) =
    observable.execute(view, subscriber)

fun <T> Observable<T>.enqueue(owner: LifecycleOwner? = null, init: SubscriberHelper<T>.(SubscriberHelper<T>) -> Unit) {
    // The helper is both receiver and argument, so the block can use this or the parameter.
    val subscribe = SubscriberHelper<T>().apply { init(this, this) }
    if (owner != null) {
        this.`as`(AutoDispose.autoDisposable<T>(AndroidLifecycleScopeProvider.from(owner)))
            .subscribe(subscribe)
    }else {
        // This branch does not call subscribeOn or observeOn, so callbacks arrive on whatever
        // thread the source emits on.
        this.subscribe(subscribe)
    }
}


fun View.onClickAutoDisposable(
    context: CoroutineContext = Dispatchers.Main,
    handle: suspend CoroutineScope.(view: View) -> Unit) {
    setOnClickListener {
        // Every click starts a new coroutine, so two quick taps run handle twice.
        GlobalScope.launch(context) {
            // it is the clicked view, passed to handle and to asAutoDispose.
            handle(it)
        }.asAutoDispose(it)
    }
}

fun Job.asAutoDispose(view: View) = AutoDisposableJob(view, this)
