package ly.img.android.pesdk.backend.layer

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import ly.img.android.pesdk.backend.layer.base.AbstractLayer
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.layer.ObviLixLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.PooledMotionEvent
import textlayout.TextLayoutResult

/**
 * The text design layer: its design lays the text out (with the layer's seed) and draws it on the
 * image in the layer's colour, or cuts it out of a box in that colour when inverted, at the
 * layer's place, rotation, flips and scale. It is [DEFAULT_WIDTH] of the image wide at scale 1.
 * While it is selected, touches move, scale and rotate it ([SpriteGesture]).
 */
class ObviLixLayer(stateHandler: StateHandler, private val settings: ObviLixLayerSettings) : AbstractLayer(stateHandler) {

  private val colorPaint = Paint()
  private val cutPaint = Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT) }
  private val gesture = SpriteGesture(stateHandler, settings)

  override val isSelectable: Boolean
    get() = true

  /** The design's layout of the text, one unit wide; null while there is no text or no image. */
  private fun layoutText(imageWidth: Int): TextLayoutResult? {
    val config = settings.textLayoutConfig ?: return null
    if (settings.text.isBlank() || imageWidth <= 0) return null
    config.bindStateHandler(stateHandler)
    config.notifyListeners(settings.seed)
    return config.layoutText(settings.text, 1f)
  }

  /** Maps the layout (from its top left) to image pixels; [DEFAULT_WIDTH] of the image wide at scale 1. */
  private fun boxMatrix(result: TextLayoutResult, imageWidth: Int, imageHeight: Int) =
      SpriteGesture.boxMatrix(settings, result.width, result.height, imageWidth * DEFAULT_WIDTH * settings.scale, imageWidth, imageHeight)

  /** True where the tap lies inside the design's box on the image. */
  override fun doRespondOnClick(event: PooledMotionEvent): Boolean {
    val imageSize = stateHandler.getStateModel(LoadState::class.java).imageSize
    val result = layoutText(imageSize.width) ?: return false
    return SpriteGesture.isInside(event, RectF(0f, 0f, result.width, result.height), boxMatrix(result, imageSize.width, imageSize.height))
  }

  /** Moves, scales and rotates the design while it is selected, as a sticker. */
  override fun onMotionEvent(event: PooledMotionEvent) {
    gesture.onMotionEvent(event, screenMatrix)
  }

  override fun onDrawUI(canvas: Canvas) {
    val imageSize = stateHandler.getStateModel(LoadState::class.java).imageSize
    val result = layoutText(imageSize.width) ?: return

    canvas.save()
    canvas.concat(screenMatrix)
    canvas.concat(boxMatrix(result, imageSize.width, imageSize.height))
    colorPaint.color = settings.textColor
    if (settings.isInverted) {
      colorPaint.colorFilter = null
      canvas.saveLayer(0f, 0f, result.width, result.height, null)
      canvas.drawRect(0f, 0f, result.width, result.height, colorPaint)
      canvas.saveLayer(0f, 0f, result.width, result.height, cutPaint)
      result.draw(canvas)
      canvas.restore()
      canvas.restore()
    } else {
      colorPaint.colorFilter = PorterDuffColorFilter(settings.textColor, PorterDuff.Mode.SRC_IN)
      canvas.saveLayer(0f, 0f, result.width, result.height, colorPaint)
      result.draw(canvas)
      canvas.restore()
    }
    canvas.restore()
  }

  companion object {
    const val DEFAULT_WIDTH = 0.6f
  }
}
