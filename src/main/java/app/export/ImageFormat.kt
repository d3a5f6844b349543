/*
 * Limits the choices to AUTO plus the two image formats, and points each one at its OutputFormat
 * entry.
 */
package app.export

enum class ImageFormat(private val format: OutputFormat) {
    AUTO(OutputFormat.AUTO),
    JPEG(OutputFormat.IMAGE_JPEG),
    PNG(OutputFormat.IMAGE_PNG);

    fun getFormat(): OutputFormat {
        return format
    }
}
