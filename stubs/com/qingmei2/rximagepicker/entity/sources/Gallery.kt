// Stand-in for RxImagePicker (com.qingmei2.rximagepicker), written from this app's callers (not the real library).
package com.qingmei2.rximagepicker.entity.sources

import kotlin.reflect.KClass

/**
 * The annotated picker method lets the user choose from the gallery. This stand-in always asks the
 * platform (Intent.ACTION_GET_CONTENT); componentClazz and openAsFragment are only kept.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class Gallery(val componentClazz: KClass<*>, val openAsFragment: Boolean = true)
