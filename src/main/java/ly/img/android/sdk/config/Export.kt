package ly.img.android.sdk.config

class Image {
    var format: ImageFormat? = null
}

class Video {
    var format: VideoFormat? = null

    /** The encoder bit rate in bit/s, -1 lets the encoder choose. */
    @set:NumberRange(from = -1.0, to = 2147483647.0)
    var bitRate: Int = -1
}

/** An image format by its MIME type ("image/jpeg" reads as IMAGE_JPEG). */
enum class ImageFormat {
    IMAGE_JPEG,
    IMAGE_PNG
}

/** A video format by its MIME type ("video/mp4" reads as VIDEO_MP4). */
enum class VideoFormat {
    VIDEO_MP4,
    VIDEO_VP8
}
