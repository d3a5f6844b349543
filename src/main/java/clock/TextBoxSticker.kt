package clock

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.text.TextPaint
import geometry.ImageSize
import java.util.Calendar
import kotlin.math.roundToInt
import sticker.CanvasSticker

/**
 * The current time, hours and minutes, in [textColor] on a rounded box in [boxColor]. Below the box
 * a marker (a triangle pointing down, [markerHeight] high, in [markerColor]) points at the spot the
 * sticker is placed on; a zero height leaves it out.
 */
open class TextBoxSticker(
  context: Context,
  textColor: Int,
  boxColor: Int,
  font: CanvasSticker.Font = CanvasSticker.Font.OpenSans,
  private val markerColor: Int,
  private val markerHeight: Int
) : CanvasSticker(context) {

  protected val drawableFont = getDrawableFont(font)

  /**
   * The time is read once at construction, like the clock face.
   */
  private val calendar = Calendar.getInstance()

  protected open fun getTextSize() = 300F

  protected open fun getTextMargin() = 60F

  protected open fun getExtraHeight() = markerHeight.toFloat()

  open fun getFirstText(): String = "%02d".format(calendar.get(Calendar.HOUR_OF_DAY))

  open fun getSecondText(): String = "%02d".format(calendar.get(Calendar.MINUTE))

  private val text by lazy { getFirstText() + ":" + getSecondText() }

  protected val textPaint: TextPaint by lazy {
    TextPaint().apply {
      typeface = drawableFont.typeface
      isAntiAlias = true
      textSize = this@TextBoxSticker.getTextSize()
      color = textColor
    }
  }

  private val boxPaint = Paint().apply {
    isAntiAlias = true
    color = boxColor
  }

  override fun calculateSize(): ImageSize {
    val bounds = drawableFont.measure(text, getTextSize())
    return ImageSize(
      (bounds.width() + 2 * getTextMargin()).roundToInt(),
      (bounds.height() + 2 * getTextMargin() + getExtraHeight()).roundToInt()
    ).also { bounds.recycle() }
  }

  override fun draw(canvas: Canvas) {
    drawBox(canvas)
    val bounds = drawableFont.measure(text, getTextSize())
    canvas.drawText(text, getTextMargin() - bounds.left, getTextMargin() - bounds.top, textPaint)
    bounds.recycle()
    drawMarker(canvas)
  }

  protected open fun drawBox(canvas: Canvas) {
    val boxHeight = size.height - getExtraHeight()
    canvas.drawRoundRect(0f, 0f, size.width.toFloat(), boxHeight, getTextMargin(), getTextMargin(), boxPaint)
  }

  protected fun drawMarker(canvas: Canvas) {
    if (markerHeight <= 0) return
    val top = size.height - getExtraHeight()
    val centerX = size.width / 2f
    val marker = Path().apply {
      moveTo(centerX - markerHeight, top)
      lineTo(centerX + markerHeight, top)
      lineTo(centerX, top + markerHeight)
      close()
    }
    canvas.drawPath(marker, Paint().apply {
      isAntiAlias = true
      color = markerColor
    })
  }
}
