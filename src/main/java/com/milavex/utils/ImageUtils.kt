/*
 * Image helpers. compressImage reads the source's bounds and fits them inside a target box while
 * keeping the aspect ratio. It then decodes with subsampling, scales, and applies the EXIF
 * rotation. Next it lowers JPEG quality until the bytes fit a size limit, and writes them to an
 * imgs folder on external storage. readPictureDegree and rotaingImageView are separate helpers
 * that read the EXIF angle and rotate a bitmap.
 */
package com.milavex.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.os.Environment
import android.util.Log
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Returns the written file's path, or null when decoding, EXIF reading or writing fails;
 * maxFileSize is in kilobytes, since the loop divides the byte count by 1024.
 */
fun compressImage(
    srcImagePath: String,
    outWidth: Int,
    outHeight: Int,
    maxFileSize: Int
): String? {
    val opts = BitmapFactory.Options()
    // The first pass only fills outWidth/outHeight, without allocating pixels.
    opts.inJustDecodeBounds = true
    BitmapFactory.decodeFile(srcImagePath, opts)
    val originWidth = opts.outWidth.toFloat()
    val originHeight = opts.outHeight.toFloat()
    var width = originWidth
    var height = originHeight
    val maxWidth = outWidth.toFloat()
    val maxHeight = outHeight.toFloat()

    val originRatio = originWidth / originHeight
    val maxRatio = maxWidth / maxHeight

    // Only shrinks, never enlarges. Example: a 4000x3000 source into a 1080x1920 box has ratio
    // 1.33 > 0.5625, so width is 1080 and height is 1080/1.33 = 810.
    if (originWidth > maxWidth || originHeight > maxHeight) {
        if (originRatio < maxRatio) {
            width = maxHeight * originRatio
            height = maxHeight
        } else if (originRatio > maxRatio) {
            width = maxWidth
            height = maxWidth / originRatio
        } else {
            width = maxWidth
            height = maxHeight
        }
    }
    // For 4000x3000 to 1080x810 both ratios round to 4, so decoding yields 1000x750, which
    // createScaledBitmap then brings to exactly 1080x810.
    opts.inSampleSize = computSampleSize(opts, width, height)
    opts.inJustDecodeBounds = false
    val bmp = try {
        BitmapFactory.decodeFile(srcImagePath, opts)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
    bmp ?: return null
    // createScaledBitmap can return the same instance, so the decoded bitmap is recycled only when
    // a new one was made.
    var scaleBmp = Bitmap.createScaledBitmap(bmp, width.toInt(), height.toInt(), true)
    if (scaleBmp != bmp) {
        bmp.recycle()
    }
    try {
        val exif = ExifInterface(srcImagePath)
        // The default 0 and any orientation other than 90/180/270 leave the matrix as identity.
        val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)
        val matrix = Matrix()
        when (orientation) {
            ExifInterface.ORIENTATION_NORMAL -> {
            }
            ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90f)
            ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180f)
            ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(270f)
        }
        scaleBmp = Bitmap.createBitmap(
            scaleBmp, 0, 0, scaleBmp.width, scaleBmp.height, matrix, true
        )
    } catch (e: IOException) {
        e.printStackTrace()
        return null
    }

    val baos = ByteArrayOutputStream()
    var options = 100
    // Starts at quality 100 and steps down by 10 until the output is within maxFileSize KB; it
    // stops at quality 0 even if the output is still too large.
    scaleBmp.compress(Bitmap.CompressFormat.JPEG, 100, baos)
    while (baos.toByteArray().size / 1024 > maxFileSize) {
        baos.reset()
        options = Math.max(0, options - 10)
        scaleBmp.compress(Bitmap.CompressFormat.JPEG, options, baos)
        if (options == 0) {
            break
        }
    }

    // Once the JPEG bytes are in baos the bitmap is no longer needed.
    scaleBmp.recycle()

    var outStream: FileOutputStream? = null
    var success = false
    // Output keeps the source file name, so compressing another file of the same name overwrites
    // the earlier result.
    val scaledFileName = getOutputFileName(srcImagePath)
    try {
        outStream = FileOutputStream(scaledFileName)
        val bos = BufferedOutputStream(outStream)
        bos.write(baos.toByteArray())
        bos.flush()
        success = true
    } catch (e: IOException) {
        e.printStackTrace()
    } finally {
        // outStream is closed even when the write failed; success then stays false and null is
        // returned.
        try {
            baos.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        try {
            outStream?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
    return if (success) scaledFileName else null
}

/**
 * Returns 1 when no downscale is needed; otherwise it returns the smaller of the rounded width and
 * height ratios.
 */
private fun computSampleSize(
    options: BitmapFactory.Options,
    reqWidth: Float,
    reqHeight: Float
): Int {
    val originWidth = options.outWidth.toFloat()
    val originHeight = options.outHeight.toFloat()
    var inSampleSize = 1
    if (originWidth > reqWidth || originHeight > reqHeight) {
        val widthRatio = Math.round(originWidth / reqWidth).toFloat()
        val heightRatio = Math.round(originHeight / reqHeight).toFloat()
        inSampleSize = Math.min(widthRatio, heightRatio).toInt()
    }
    return inSampleSize
}

private fun getOutputFileName(srcFilePath: String): String {
    val srcFile = File(srcFilePath)
    // If the directory cannot be created, the later FileOutputStream fails and compressImage
    // returns null.
    val dirPath = Environment.getExternalStorageDirectory().path + File.separator + "imgs"
    var dir = File(dirPath)
    if (!dir.exists()) {
        dir.mkdirs()
    }
    return dir.absolutePath + File.separator + srcFile.name
}

/**
 * Returns 0 for normal or unrecognised orientation, and also when EXIF cannot be read.
 */
fun readPictureDegree(path: String): Int {
    var degree = 0
    try {
        val exifInterface = ExifInterface(path)
        val orientation = exifInterface.getAttributeInt(
            ExifInterface.TAG_ORIENTATION,
            ExifInterface.ORIENTATION_NORMAL
        )
        Log.e("TAG", "原图被旋转角度： ========== $orientation")
        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> degree = 90
            ExifInterface.ORIENTATION_ROTATE_180 -> degree = 180
            ExifInterface.ORIENTATION_ROTATE_270 -> degree = 270
        }
    } catch (e: IOException) {
        e.printStackTrace()
    }

    return degree
}

/**
 * Returns a rotated copy and recycles the input. On OutOfMemoryError, or when createBitmap returns
 * the same bitmap, the input comes back unrecycled.
 */
fun rotaingImageView(angle: Int, bitmap: Bitmap): Bitmap? {
    Log.e("TAG", "angle===$angle")
    var returnBitmap: Bitmap? = null
    val matrix = Matrix()
    matrix.postRotate(angle.toFloat())
    try {
        returnBitmap = Bitmap.createBitmap(
            bitmap, 0, 0, bitmap.width, bitmap.height,
            matrix, true
        )
    } catch (e: OutOfMemoryError) {
    }

    if (returnBitmap == null) {
        returnBitmap = bitmap
    }
    if (bitmap != returnBitmap) {
        bitmap.recycle()
    }
    return returnBitmap
}
