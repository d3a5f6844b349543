/*
 * Offers the two video choices, MP4 and VP8, and maps each to its OutputFormat entry.
 */
package app.export

enum class VideoFormat(private val format: OutputFormat) {

    MP4(OutputFormat.VIDEO_MP4),
    VP8(OutputFormat.VIDEO_VP8);

    fun getFormat(): OutputFormat {
        return format
    }
}
