// Stand-in for RxImagePicker (com.qingmei2.rximagepicker), written from this app's callers (not the real library).
// Headless fragment: starts the picking intent for a result, emits the picked Uris, removes itself.
package com.qingmei2.rximagepicker.core

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.qingmei2.rximagepicker.entity.Result
import io.reactivex.ObservableEmitter
import java.io.File
import java.io.FileOutputStream

class ImagePickerFragment : Fragment() {
    private var intent: Intent? = null
    private var camera = false
    private var emitter: ObservableEmitter<Result>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val request = intent
        if (request == null) {
            remove()
            return
        }
        try {
            @Suppress("DEPRECATION")
            startActivityForResult(request, REQUEST_CODE)
        } catch (e: ActivityNotFoundException) {
            emitter?.onError(e)
            emitter = null
            remove()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_CODE) return
        val out = emitter ?: return remove()
        emitter = null
        try {
            if (resultCode == Activity.RESULT_OK) pickedUris(data).forEach { out.onNext(Result(it)) }
            out.onComplete()
        } catch (e: Exception) {
            out.onError(e)
        }
        remove()
    }

    private fun pickedUris(data: Intent?): List<Uri> {
        if (data == null) return emptyList()
        val clip = data.clipData
        if (!camera && clip != null && clip.itemCount > 0) {
            return (0 until clip.itemCount).mapNotNull { clip.getItemAt(it).uri }
        }
        data.data?.let { return listOf(it) }
        if (camera) {
            // Without EXTRA_OUTPUT the camera app returns a small Bitmap in the "data" extra.
            @Suppress("DEPRECATION")
            val bitmap = data.extras?.get("data") as? Bitmap ?: return emptyList()
            val dir = File(requireContext().cacheDir, "rximagepicker").apply { mkdirs() }
            val file = File(dir, "camera_${System.currentTimeMillis()}.jpg")
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            return listOf(Uri.fromFile(file))
        }
        return emptyList()
    }

    private fun remove() {
        if (isAdded) parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }

    internal companion object {
        private const val REQUEST_CODE = 0x5e1

        fun start(activity: FragmentActivity, intent: Intent, camera: Boolean, emitter: ObservableEmitter<Result>) {
            val fragment = ImagePickerFragment()
            fragment.intent = intent
            fragment.camera = camera
            fragment.emitter = emitter
            val manager = activity.supportFragmentManager
            try {
                manager.beginTransaction().add(fragment, "RxImagePicker").commitNowAllowingStateLoss()
            } catch (e: IllegalStateException) {
                manager.beginTransaction().add(fragment, "RxImagePicker").commitAllowingStateLoss()
            }
        }
    }
}
