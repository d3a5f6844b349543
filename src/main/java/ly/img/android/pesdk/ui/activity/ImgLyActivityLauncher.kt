package ly.img.android.pesdk.ui.activity

import android.app.Activity
import android.content.Intent
import android.util.SparseArray

/**
 * Starts activities for a result from the editor and hands each result to the callback given
 * with its start.
 */
class ImgLyActivityLauncher(private val activity: Activity) {
  private val callbacks = SparseArray<(resultCode: Int, data: Intent?) -> Unit>()
  private var nextRequestCode = FIRST_REQUEST_CODE

  fun startActivityForResult(intent: Intent, callback: (resultCode: Int, data: Intent?) -> Unit) {
    val requestCode = nextRequestCode++
    callbacks.put(requestCode, callback)
    activity.startActivityForResult(intent, requestCode)
  }

  /**
   * @return true if the result belonged to a start of this launcher
   */
  fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
    val callback = callbacks.get(requestCode) ?: return false
    callbacks.remove(requestCode)
    callback(resultCode, data)
    return true
  }

  private companion object {
    /** Above the request codes that the activities use themselves. */
    const val FIRST_REQUEST_CODE = 0x1000
  }
}
