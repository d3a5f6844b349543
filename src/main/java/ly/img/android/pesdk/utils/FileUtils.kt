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
import android.app.Activity
import android.media.MediaScannerConnection
import app.AppContext
import export.ScopedStorage
import java.io.File
/**
 * Places results in the gallery.
 */
  /**
   * Makes a gallery entry for a file named [fileName] (plus the format's extension) in [folder]
   * and hands its uri to [callback], or null if none could be made. Under scoped storage the entry
   * is made through the media store, otherwise as a file in the public pictures or movies folder.
   */
  @JvmStatic
  fun createGalleryUri(activity: Activity, format: OutputFormat, folder: String, fileName: String, callback: (Uri?) -> Unit) {
    val isVideo = format.getMediaType() == MediaType.VIDEO
    val name = fileName + format.getExtension()
    val uri = try {
      if (ScopedStorage.isRequired()) {
          put(MediaStore.MediaColumns.DISPLAY_NAME, name)
          put(MediaStore.MediaColumns.MIME_TYPE, format.getMimeType())
          val base = if (isVideo) Environment.DIRECTORY_MOVIES else Environment.DIRECTORY_PICTURES
          put(MediaStore.MediaColumns.RELATIVE_PATH, if (folder.isEmpty()) base else "$base/$folder")
        val collection = if (isVideo) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        activity.contentResolver.insert(collection, values)
      } else {
        val base = Environment.getExternalStoragePublicDirectory(if (isVideo) Environment.DIRECTORY_MOVIES else Environment.DIRECTORY_PICTURES)
        val directory = File(base, folder).apply { mkdirs() }
        Uri.fromFile(File(directory, name))
      }
    } catch (e: Exception) {
      e.printStackTrace()
      null
    callback(uri)
  }
  /** Tells the media scanner about the file behind a file [uri]; media store entries need nothing. */
  @JvmStatic
  fun scanFile(uri: Uri) {
    if (uri.scheme == "file") {
      MediaScannerConnection.scanFile(AppContext.getContext(), arrayOf(uri.path), null, null)
  }
}
