package ly.img.android.pesdk.backend.operator.rox.saver

import android.graphics.Bitmap
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation

/**
 * Saves the image as JPEG, in the same chunks as [RoxSaverPNG].
 */
class RoxSaverJPEG(saveOperation: RoxSaveOperation) : RoxSaverPNG(saveOperation) {
  override val compressFormat = Bitmap.CompressFormat.JPEG
  override val quality = 90
}
