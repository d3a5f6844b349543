package helpers

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.util.SparseArray
import androidx.core.content.ContextCompat
import permission.PermissionRequests

/**
 * Asks for permissions and calls back once the user has answered; the activity hands the answers
 * to [handleResult].
 */
object PermissionHelper {
  /** What an export needs to write into the shared storage. */
  @JvmField
  val STORAGE_PERMISSION: Array<String> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
  } else {
    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
  }

  interface Callback {
    fun onGranted()
    fun onDenied()
  }

  private const val FIRST_REQUEST_CODE = 0x2000
  private var nextRequestCode = FIRST_REQUEST_CODE
  private val pending = SparseArray<Callback>()

  /**
   * Calls back at once if all [permissions] are granted, else asks the user through [requests].
   */
  @JvmStatic
  fun request(requests: PermissionRequests, permissions: Array<String>, callback: Callback) {
    val granted = permissions.all {
      ContextCompat.checkSelfPermission(requests.context, it) == PackageManager.PERMISSION_GRANTED
    }
    if (granted) {
      callback.onGranted()
    } else {
      val requestCode = synchronized(pending) {
        (nextRequestCode++).also { pending.put(it, callback) }
      }
      requests.requestPermissions(permissions, requestCode)
    }
  }

  @JvmStatic
  fun handleResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
    val callback = synchronized(pending) {
      pending.get(requestCode)?.also { pending.remove(requestCode) }
    } ?: return
    if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
      callback.onGranted()
    } else {
      callback.onDenied()
    }
  }
}
