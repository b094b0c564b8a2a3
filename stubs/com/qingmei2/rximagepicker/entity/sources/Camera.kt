// Stand-in for RxImagePicker (com.qingmei2.rximagepicker), written from this app's callers (not the real library).
package com.qingmei2.rximagepicker.entity.sources

/** The annotated picker method takes a photo with the camera app (MediaStore.ACTION_IMAGE_CAPTURE). */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class Camera
