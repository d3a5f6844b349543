/*
 * Maps each export format to its media category, MIME type and file extension. AUTO carries
 * MediaType.UNKNOWN with an empty MIME type and an empty extension.
 */
package app.export

import core.MediaType

enum class OutputFormat(private val mediaType: MediaType, private val mimeType: String, private val extension: String) {
    AUTO(MediaType.UNKNOWN, "", ""),
    IMAGE_JPEG(MediaType.IMAGE, "image/jpeg", ".jpg"),
    IMAGE_PNG(MediaType.IMAGE, "image/png", ".png"),
    VIDEO_MP4(MediaType.VIDEO, "video/avc", ".mp4"),
    VIDEO_VP8(MediaType.VIDEO, "video/x-vnd.on2.vp8", ".webm");

    fun getExtension(): String {
        return extension
    }

    fun getMimeType(): String {
        return mimeType
    }

    fun getMediaType(): MediaType {
        return mediaType
    }
}
