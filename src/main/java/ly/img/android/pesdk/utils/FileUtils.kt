package ly.img.android.pesdk.utils

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import app.export.OutputFormat
import core.MediaType

object FileUtils {
    /**
     * Makes a new gallery entry for a [format] file named [name] in the gallery folder [folder]
     * and hands its uri to [callback]; null when the gallery refuses it.
     */
    @JvmStatic
    fun createGalleryUri(context: Context, format: OutputFormat, folder: String, name: String, callback: (Uri?) -> Unit) {
        val video = format.getMediaType() == MediaType.VIDEO
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name + format.getExtension())
            put(MediaStore.MediaColumns.MIME_TYPE, format.getMimeType())
            val root = if (video) Environment.DIRECTORY_MOVIES else Environment.DIRECTORY_PICTURES
            put(MediaStore.MediaColumns.RELATIVE_PATH, if (folder.isEmpty()) root else "$root/$folder")
        }
        val collection = if (video) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        callback(context.contentResolver.insert(collection, values))
    }
}
