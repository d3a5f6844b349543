package ly.img.android.pesdk.utils

import android.content.Context
import android.content.ContentValues
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import app.AppContext
import app.export.OutputFormat
import core.MediaType
import export.ScopedStorage
import java.io.File

/**
 * Places results in the gallery.
 */
object FileUtils {

  /**
   * Makes a gallery entry for a file named [fileName] (plus the format's extension) in [folder]
   * and hands its uri to [callback], or null if none could be made. Under scoped storage the entry
   * is made through the media store, otherwise as a file in the public pictures or movies folder.
   */
  @JvmStatic
  fun createGalleryUri(context: Context, format: OutputFormat, folder: String, fileName: String, callback: (Uri?) -> Unit) {
    val isVideo = format.getMediaType() == MediaType.VIDEO
    val name = fileName + format.getExtension()
    val uri = try {
      if (ScopedStorage.isRequired()) {
        val values = ContentValues().apply {
          put(MediaStore.MediaColumns.DISPLAY_NAME, name)
          put(MediaStore.MediaColumns.MIME_TYPE, format.getMimeType())
          val base = if (isVideo) Environment.DIRECTORY_MOVIES else Environment.DIRECTORY_PICTURES
          put(MediaStore.MediaColumns.RELATIVE_PATH, if (folder.isEmpty()) base else "$base/$folder")
        }
        val collection = if (isVideo) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        context.contentResolver.insert(collection, values)
      } else {
        val base = Environment.getExternalStoragePublicDirectory(if (isVideo) Environment.DIRECTORY_MOVIES else Environment.DIRECTORY_PICTURES)
        val directory = File(base, folder).apply { mkdirs() }
        Uri.fromFile(File(directory, name))
      }
    } catch (e: Exception) {
      e.printStackTrace()
      null
    }
    callback(uri)
  }

  /** Tells the media scanner about the file behind a file [uri]; media store entries need nothing. */
  @JvmStatic
  fun scanFile(uri: Uri) {
    if (uri.scheme == "file") {
      MediaScannerConnection.scanFile(AppContext.getContext(), arrayOf(uri.path), null, null)
    }
  }
}
