package com.milavex.utils

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever

/**
 * Reads preview frames of local video files, for the picked-media grid of a new post.
 */
class VideoFrameTool private constructor() {

    companion object {
        private val tool by lazy { VideoFrameTool() }

        @JvmStatic
        fun getInstance(): VideoFrameTool = tool
    }

    /**
     * The first frame of the video at [path], or null when the file can't be read as a video.
     */
    fun getLocalVideoBitmap(path: String): Bitmap? {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(path)
            retriever.frameAtTime
        } catch (e: Exception) {
            null
        } finally {
            retriever.release()
        }
    }
}
