package ly.img.android.pesdk.backend.layer

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.PorterDuffXfermode
import ly.img.android.pesdk.backend.layer.base.AbstractLayer
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.layer.ObviLixLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * The text design layer: its design lays the text out (with the layer's seed) and draws it on the
 * image in the layer's colour, or cuts it out of a box in that colour when inverted, at the
 * layer's place, rotation, flips and scale. It is [DEFAULT_WIDTH] of the image wide at scale 1.
 */
class ObviLixLayer(stateHandler: StateHandler, private val settings: ObviLixLayerSettings) : AbstractLayer(stateHandler) {

  private val colorPaint = Paint()
  private val cutPaint = Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT) }

  override val isSelectable: Boolean
    get() = true

  override fun onDrawUI(canvas: Canvas) {
    val config = settings.textLayoutConfig ?: return
    val imageSize = stateHandler.getStateModel(LoadState::class.java).imageSize
    if (settings.text.isBlank() || imageSize.width <= 0) return
    config.bindStateHandler(stateHandler)
    config.notifyListeners(settings.seed)
    val result = config.layoutText(settings.text, 1f)
    val size = imageSize.width * DEFAULT_WIDTH

    canvas.save()
    canvas.concat(screenMatrix)
    canvas.translate((settings.startScreenX * imageSize.width).toFloat(), (settings.startScreenY * imageSize.height).toFloat())
    canvas.rotate(settings.rotation)
    canvas.scale(
        size * settings.scale * if (settings.isHorizontalFlipped) -1f else 1f,
        size * settings.scale * if (settings.isVerticalFlipped) -1f else 1f
    )
    canvas.translate(-result.width / 2f, -result.height / 2f)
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
