package core

import android.net.Uri
import android.webkit.MimeTypeMap
import app.AppContext
import java.util.Locale

/**
 * The kind of media a file holds.
 */
enum class MediaType {
  UNKNOWN,
  IMAGE,
  VIDEO;

  companion object {
    /**
     * The type from the MIME type that the content resolver reports, else from the file extension.
     */
    @JvmStatic
    fun fromUri(uri: Uri): MediaType {
      val mime = try {
        AppContext.getContext().contentResolver.getType(uri)
      } catch (e: Exception) {
        null
      } ?: MimeTypeMap.getFileExtensionFromUrl(uri.toString())?.let {
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(it.lowercase(Locale.ROOT))
      }
      return when {
        mime == null -> UNKNOWN
        mime.startsWith("image/") -> IMAGE
        mime.startsWith("video/") -> VIDEO
        else -> UNKNOWN
      }
    }
  }
}
