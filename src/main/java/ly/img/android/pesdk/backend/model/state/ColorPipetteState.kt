package ly.img.android.pesdk.backend.model.state

import android.graphics.Bitmap
import ly.img.android.pesdk.backend.model.state.manager.ImglyState

/**
 * The colour pipette: where it stands on the image, whether it is on, and the colour and preview
 * that were sampled there. "ColorPipetteState.POSITION" asks for a new sample,
 * "ColorPipetteState.COLOR" tells that one arrived.
 */
class ColorPipetteState : ImglyState() {

  private var active = false
  private var positionX = Float.NaN
  private var positionY = Float.NaN
  private var pipetteColor = 0
  private var hasColor = false
  private var previewBitmap: Bitmap? = null

  /** True once the loupe has drawn the current preview. */
  @Volatile
  var isPreviewDrawn = false
    private set

  fun isActive() = active

  fun setPipetteActive(active: Boolean) {
    if (this.active != active) {
      this.active = active
      dispatchEvent("ColorPipetteState.ACTIVE")
    }
  }

  fun isPositionSet() = !positionX.isNaN() && !positionY.isNaN()

  fun getPositionX() = positionX

  fun getPositionY() = positionY

  fun setPosition(x: Float, y: Float) {
    positionX = x
    positionY = y
  }

  /** Asks for the colour under the current position. */
  fun notifyPositionChanged() {
    dispatchEvent("ColorPipetteState.POSITION")
  }

  fun hasColor() = hasColor

  fun getPipetteColor() = pipetteColor

  fun getPreviewBitmap() = previewBitmap

  /**
   * Sets the colour sampled at the position and the image around it.
   */
  fun setPipetteColor(color: Int, preview: Bitmap?) {
    pipetteColor = color
    previewBitmap = preview
    hasColor = true
    isPreviewDrawn = false
    dispatchEvent("ColorPipetteState.COLOR")
  }

  fun markPreviewDrawn() {
    isPreviewDrawn = true
  }
}
