package ly.img.android.pesdk.backend.layer

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import ly.img.android.pesdk.backend.layer.base.AbstractLayer
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.PooledMotionEvent

/**
 * The text layer: draws the text of its [TextLayerSettings] on the image, in the config's font,
 * colours and alignment, over a box in the background colour, at the layer's place, rotation,
 * flips and scale; while it is selected, touches move, scale and rotate it ([SpriteGesture]). Its
 * events come through [TransformFlipLayerAlt].
 */
class FlipTransformTargetB(stateHandler: StateHandler, private val settings: TextLayerSettings) : AbstractLayer(stateHandler) {

  private val paint = TextPaint(Paint.ANTI_ALIAS_FLAG)
  private val backgroundPaint = Paint()
  private val gesture = SpriteGesture(stateHandler, settings)

  override val isSelectable: Boolean
    get() = true

  fun onWorldTransformationChanged(showState: EditorShowState) {
    onShowStateChanged(showState)
  }

  fun onHorizontalFlipChanged(transformSettings: TransformSettings) {
    invalidate()
  }

  /** Lays out the text for the image's size; null while there is no text or no image. */
  private fun layoutText(imageWidth: Int): StaticLayout? {
    val config = settings.stickerConfig
    if (config.getText().isEmpty() || imageWidth <= 0) return null
    paint.typeface = config.getFontAsset().typeface
    paint.textSize = (settings.getScaledTextSize() * imageWidth).toFloat()
    paint.letterSpacing = config.spacing
    paint.color = config.foregroundColor
    val width = settings.getStickerWidth().let {
      if (it > 0) (it * imageWidth).toInt()
      else config.getText().lines().maxOf { line -> paint.measureText(line) }.toInt() + 1
    }
    val alignment = when (config.getAlign()) {
      Paint.Align.LEFT -> Layout.Alignment.ALIGN_NORMAL
      Paint.Align.CENTER -> Layout.Alignment.ALIGN_CENTER
      Paint.Align.RIGHT -> Layout.Alignment.ALIGN_OPPOSITE
    }
    return StaticLayout.Builder.obtain(config.getText(), 0, config.getText().length, paint, width.coerceAtLeast(1))
        .setAlignment(alignment)
        .build()
  }

  /** Maps the text's box (from its top left) to image pixels. */
  private fun boxMatrix(layout: StaticLayout, imageWidth: Int, imageHeight: Int) =
      SpriteGesture.boxMatrix(settings, layout.width.toFloat(), layout.height.toFloat(), settings.scale, imageWidth, imageHeight)

  /** True where the tap lies inside the text's box on the image. */
  override fun doRespondOnClick(event: PooledMotionEvent): Boolean {
    val imageSize = stateHandler.getStateModel(LoadState::class.java).imageSize
    val layout = layoutText(imageSize.width) ?: return false
    return SpriteGesture.isInside(event, RectF(0f, 0f, layout.width.toFloat(), layout.height.toFloat()), boxMatrix(layout, imageSize.width, imageSize.height))
  }

  /** Moves, scales and rotates the text while it is selected, as a sticker. */
  override fun onMotionEvent(event: PooledMotionEvent) {
    gesture.onMotionEvent(event, screenMatrix)
  }

  override fun onDrawUI(canvas: Canvas) {
    val imageSize = stateHandler.getStateModel(LoadState::class.java).imageSize
    val layout = layoutText(imageSize.width) ?: return
    canvas.save()
    canvas.concat(screenMatrix)
    canvas.concat(boxMatrix(layout, imageSize.width, imageSize.height))
    backgroundPaint.color = settings.stickerConfig.backgroundColor
    canvas.drawRect(0f, 0f, layout.width.toFloat(), layout.height.toFloat(), backgroundPaint)
    layout.draw(canvas)
    canvas.restore()
  }

  companion object {
    /** When true, the text tool leaves the input field without the length filter. */
    @JvmField
    var skipTextInputFilter = false
  }
}
