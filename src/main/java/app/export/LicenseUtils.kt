package app.export

import android.util.Log
import android.widget.Toast
import app.AppContext
import config.ConfigOption
import ly.img.android.R
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * Tells the user and the log that a feature is used which the licence doesn't include.
 */
object LicenseUtils {
  @JvmStatic
  fun showMissingFeature(feature: ConfigOption?) {
    Log.e("IMGLY", "The licence doesn't include the feature $feature")
    ThreadUtils.postToMainThread {
      val context = AppContext.get()
      Toast.makeText(context, context.getString(R.string.imgly_license_missing_feature, feature.toString()), Toast.LENGTH_LONG).show()
    }
  }
}
