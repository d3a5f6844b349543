package sticker

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import geometry.ImageSize
import kotlin.math.roundToInt

/**
 * One line of generated text in [color], with an optional [outlineColor] stroke around the glyphs
 * and an optional rounded [backgroundColor] box, [padding] away from the text on every side.
 */
abstract class CanvasTextSticker(
  context: Context,
  color: Int,
  font: CanvasSticker.Font = CanvasSticker.Font.OpenSans,
  backgroundColor: Int = Color.TRANSPARENT,
  outlineColor: Int = Color.TRANSPARENT
) : CanvasSticker(context) {

  open val padding = 50F

  open fun getTextSize() = 200F

  abstract fun generateText(): String

  protected val drawableFont = getDrawableFont(font)

  private val textPaint by lazy {
    drawableFont.createPaint(getTextSize()).apply { this.color = color }
  }

  private val outlinePaint by lazy {
    drawableFont.createPaint(getTextSize()).apply {
      this.color = outlineColor
      style = Paint.Style.STROKE
      strokeJoin = Paint.Join.ROUND
      strokeWidth = this@CanvasTextSticker.getTextSize() * OUTLINE_WIDTH
    }
  }

  private val backgroundPaint = if (backgroundColor != Color.TRANSPARENT) {
    Paint().apply {
      isAntiAlias = true
      this.color = backgroundColor
    }
  } else null

  override fun calculateSize(): ImageSize {
    val bounds = drawableFont.measure(generateText(), getTextSize())
    return ImageSize((bounds.width() + 2 * padding).roundToInt(), (bounds.height() + 2 * padding).roundToInt()).also {
      bounds.recycle()
    }
  }

  override fun draw(canvas: Canvas) {
    backgroundPaint?.also {
      canvas.drawRoundRect(0f, 0f, size.width.toFloat(), size.height.toFloat(), padding, padding, it)
    }
    val text = generateText()
    val bounds = drawableFont.measure(text, getTextSize())
    // The glyph box, not the baseline, starts at the padding.
    val x = padding - bounds.left
    val y = padding - bounds.top
    bounds.recycle()
    // The outline goes first, so the fill keeps the glyph shapes.
    canvas.drawText(text, x, y, outlinePaint)
    canvas.drawText(text, x, y, textPaint)
  }

  private companion object {
    /** The outline's stroke width relative to the text size. */
    const val OUTLINE_WIDTH = 0.08f
  }
}
