package ly.img.android.pesdk.backend.views

import android.graphics.Canvas
import android.graphics.Rect
import ly.img.android.pesdk.utils.PooledMotionEvent

/**
 * What the editor's view asks of a layer that draws on the UI and takes touches.
 */
interface UiLayerCallbacks {
  /** True if the layer draws in [onDrawUI]. */
  var willDrawUi: Boolean

  /** True if a touch can select the layer. */
  val isSelectable: Boolean

  /** Draws the layer's UI on the view's canvas, in screen coordinates. */
  fun onDrawUI(canvas: Canvas)

  fun onSizeChanged(width: Int, height: Int)

  /** Returns `true` if the layer responds to a click with [event]. */
  fun doRespondOnClick(event: PooledMotionEvent): Boolean

  fun onMotionEvent(event: PooledMotionEvent)

  /** The image's place on the stage, in stage coordinates. */
  fun setImageRect(rect: Rect)

  /** True if the layer is placed relative to the crop rect, not to the whole image. */
  fun isRelativeToCrop(): Boolean
}
