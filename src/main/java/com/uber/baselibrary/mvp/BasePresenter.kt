package com.uber.baselibrary.mvp

import java.lang.reflect.ParameterizedType

/**
 * Presenter bound to one view (an activity or fragment). The view is attached by the MVP base
 * class that creates the presenter, so subclasses only need a no-argument constructor.
 */
abstract class BasePresenter<V> {
    private var mView: V? = null

    /**
     * Throws if read before the owning view attached itself.
     */
    val view: V
        @JvmName("view") get() = mView ?: throw IllegalStateException("${javaClass.simpleName} has no view attached")

    fun getView(): V = view

    @Suppress("UNCHECKED_CAST")
    internal fun attachView(view: Any) {
        mView = view as V
    }
}

/**
 * Creates the presenter named by the first BasePresenter type argument found on the owner's
 * generic superclasses and attaches the owner to it. For example, TaskLisActivity :
 * BaseRefreshActivity<TaskPresenter>() gets a new TaskPresenter.
 */
@Suppress("UNCHECKED_CAST")
internal fun <P> createPresenter(owner: Any): P {
    var cls: Class<*>? = owner.javaClass
    while (cls != null) {
        val type = cls.genericSuperclass
        if (type is ParameterizedType) {
            type.actualTypeArguments.forEach { arg ->
                if (arg is Class<*> && BasePresenter::class.java.isAssignableFrom(arg)) {
                    val presenter = arg.getDeclaredConstructor().newInstance() as BasePresenter<*>
                    presenter.attachView(owner)
                    return presenter as P
                }
            }
        }
        cls = cls.superclass
    }
    throw IllegalStateException("No presenter type argument found for ${owner.javaClass.name}")
}
