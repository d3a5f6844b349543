package permission

import android.app.Activity
import android.content.Context
import androidx.core.app.ActivityCompat

/**
 * Who asks the user for permissions; the answer comes back to its onRequestPermissionsResult.
 */
abstract class PermissionRequests {
  abstract val context: Context

  abstract fun requestPermissions(permissions: Array<String>, requestCode: Int)

  class ForActivity(private val activity: Activity) : PermissionRequests() {
    override val context: Context
      get() = activity

    override fun requestPermissions(permissions: Array<String>, requestCode: Int) {
      ActivityCompat.requestPermissions(activity, permissions, requestCode)
    }
  }
}
