package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import app.export.VideoFormat
import geometry.ImageSize
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * Save settings for the video export.
 */
open class VideoEditorSaveSettings(parcel: Parcel? = null) : SaveSettings(parcel) {

    /**
     * Sets the format to save the video from the given [VideoFormat].
     */
    fun setExportFormat(exportFormat: VideoFormat) {
        // Only the format member of exportFormat is stored. Every other setting keeps its current
        // value.
        outputFormat = exportFormat.getFormat()
    }

    /**
     * The bitrate to be used for encoding video
     */
    var bitRate: Int by PropertyBuilder(
        -1,
        Int::class.javaObjectType,
        RevertStrategy.NONE,
        true,
        arrayOf<String>(),
        null,
        null,
        null,
        null,
        null
    )

    /**
     * The bits to be used for pixel per encoding video
     */
    val bitsPerPixel: Float? by PropertyBuilder<Float?>(
        null,
        Float::class.javaObjectType,
        RevertStrategy.NONE,
        true,
        arrayOf<String>(),
        null,
        null,
        null,
        null,
        null
    )

    /**
     * The maximum size of the video will be limited to this size.
     */
    val exportSize: ImageSize by PropertyBuilder(
        DEFAULT_EXPORT_SIZE,
        ImageSize::class.java,
        RevertStrategy.NONE,
        true,
        arrayOf<String>(),
        null,
        null,
        null,
        null,
        null
    )

    /**
     * The interval of iFrames in the final video.
     *
     * The value of this field is in seconds.
     * By default this is 2
     */
    val iFrameIntervalInSeconds: Int by PropertyBuilder(
        2,
        Int::class.javaObjectType,
        RevertStrategy.NONE,
        true,
        arrayOf<String>(),
        null,
        null,
        null,
        null,
        null
    )

    /**
     * Whether fast trimming is allowed.
     *
     * By default this is `false`.
     */
    val allowFastTrim: Boolean by PropertyBuilder(
        false,
        Boolean::class.javaObjectType,
        RevertStrategy.NONE,
        true,
        arrayOf<String>(),
        null,
        null,
        null,
        null,
        null
    )

    /**
     * Whether the orientation may be stored as matrix metadata.
     * Default [false]
     */
    val allowOrientationMatrixMetadata: Boolean by PropertyBuilder(
        false,
        Boolean::class.javaObjectType,
        RevertStrategy.NONE,
        true,
        arrayOf<String>(),
        null,
        null,
        null,
        null,
        null
    )

    /**
     * Frame rate of the exported video, `-1` by default
     */
    val exportFrameRate: Int by PropertyBuilder(
        -1,
        Int::class.javaObjectType,
        RevertStrategy.NONE,
        true,
        arrayOf<String>(),
        null,
        null,
        null,
        null,
        null
    )

    /**
     * The override only delegates to SaveSettings.clone, so the copy holds whatever that method
     * copies.
     */
    @Suppress("RedundantOverride")
    override fun clone(): Any = super.clone()

    companion object {
        // This is the default for exportSize. @JvmField exposes it to Java as a static field
        // instead of a getter.
        @JvmField
        val DEFAULT_EXPORT_SIZE: ImageSize = ImageSize.EMPTY

        /**
         * Can be used to create [VideoEditorSaveSettings] from a [Parcel].
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<VideoEditorSaveSettings?> {
            // The parcel constructor restores every delegated value. newArray satisfies the
            // Parcelable contract for typed arrays and returns only nulls.
            override fun createFromParcel(source: Parcel) = VideoEditorSaveSettings(source)
            override fun newArray(size: Int) = arrayOfNulls<VideoEditorSaveSettings?>(size)
        }
    }
}
