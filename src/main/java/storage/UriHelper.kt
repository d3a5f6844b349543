package storage

import android.content.ContentResolver
import android.net.Uri
import app.AppContext
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream

object UriHelper {
    /**
     * @return a stream that writes to [uri]: a file uri is written directly, any other through
     * the content resolver; null when the resolver has no provider for it
     */
    @JvmStatic
    fun openOutputStream(uri: Uri): OutputStream? = if (ContentResolver.SCHEME_FILE == uri.scheme) {
        FileOutputStream(File(uri.path!!))
    } else {
        AppContext.get().contentResolver.openOutputStream(uri)
    }
}
