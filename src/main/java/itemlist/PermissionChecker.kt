package itemlist

import android.content.Context
import android.content.pm.PackageManager

object PermissionChecker {
    /**
     * @return true when every one of [permissions] is granted to the app
     */
    @JvmStatic
    fun hasAllPermissions(context: Context, permissions: Array<String>): Boolean =
        permissions.all { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }

    /**
     * Told the answer of a permission check.
     */
    interface Callback {
        fun onPermissionGranted()
        fun onPermissionDenied()
    }
}
