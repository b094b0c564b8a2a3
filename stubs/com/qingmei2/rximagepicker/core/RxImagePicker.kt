// Stand-in for RxImagePicker (com.qingmei2.rximagepicker), written from this app's callers (not the real library).
// create(X::class.java) returns a java.lang.reflect.Proxy of the app's picker interface: a method
// marked @Camera asks the camera app for a photo (MediaStore.ACTION_IMAGE_CAPTURE), one marked
// @Gallery asks the platform for content (Intent.ACTION_GET_CONTENT, the SelectionSpec's mime type).
// The returned Observable emits a Result per picked item, then completes (cancel: no item).
package com.qingmei2.rximagepicker.core

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import androidx.fragment.app.FragmentActivity
import com.qingmei2.rximagepicker.entity.Result
import com.qingmei2.rximagepicker.entity.sources.Camera
import com.qingmei2.rximagepicker.entity.sources.Gallery
import com.qingmei2.rximagepicker_extension.entity.SelectionSpec
import io.reactivex.Observable
import java.lang.reflect.Proxy

object RxImagePicker {

    @JvmStatic
    fun <T> create(clazz: Class<T>): T {
        val proxy = Proxy.newProxyInstance(clazz.classLoader, arrayOf(clazz)) { self, method, args ->
            when {
                method.declaringClass == Any::class.java -> when (method.name) {
                    "equals" -> self === args?.get(0)
                    "hashCode" -> System.identityHashCode(self)
                    else -> "RxImagePicker(${clazz.name})"
                }
                method.isAnnotationPresent(Camera::class.java) ->
                    pick(args, Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera = true)
                method.isAnnotationPresent(Gallery::class.java) ->
                    pick(args, galleryIntent(args?.firstOrNull { it is SelectionSpec } as SelectionSpec?), camera = false)
                else -> throw UnsupportedOperationException("${method.name}: neither @Camera nor @Gallery")
            }
        }
        return clazz.cast(proxy)
    }

    private fun galleryIntent(spec: SelectionSpec?): Intent {
        val types = spec?.mimeTypes?.map { it.mimeTypeName }.orEmpty().ifEmpty { listOf("image/*") }
        return Intent(Intent.ACTION_GET_CONTENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = types.singleOrNull() ?: "*/*"
            if (types.size > 1) putExtra(Intent.EXTRA_MIME_TYPES, types.toTypedArray())
            // EXTRA_ALLOW_MULTIPLE sets no upper bound, so the chooser in this stub can return
            // more items than maxSelectable, while the library's picker stops the selection at
            // that count.
            if ((spec?.maxSelectable ?: 1) > 1) putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        }
    }

    private fun pick(args: Array<Any?>?, intent: Intent, camera: Boolean): Observable<Result> =
        Observable.create { emitter ->
            val context = args?.firstOrNull { it is Context } as Context?
            val activity = context?.let { findActivity(it) }
            if (activity == null) {
                emitter.onError(IllegalArgumentException("the picker needs a Context of a FragmentActivity"))
                return@create
            }
            val start = Runnable { ImagePickerFragment.start(activity, intent, camera, emitter) }
            if (Looper.myLooper() == Looper.getMainLooper()) start.run() else Handler(Looper.getMainLooper()).post(start)
        }

    private fun findActivity(context: Context): FragmentActivity? {
        var c: Context? = context
        while (c != null) {
            if (c is FragmentActivity) return c
            c = (c as? ContextWrapper)?.baseContext
        }
        return null
    }
}
