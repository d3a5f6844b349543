/*
 * Draws two copies of a leaf bitmap, one against each side of a 1024-wide canvas, with a different
 * text centered on each, then calls drawMarker. Both text bounds are measured lazily on first use
 * and reused on every later draw. If no context is available, the bitmap is decoded from the app
 * resources instead.
 */
package clock

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import app.AppContext
import geometry.ImageSize
import ly.img.android.pesdk.utils.decodeBitmap
import sticker.CanvasSticker
import textlayout.measureTextBounds
import transform.FrameRect
import kotlin.math.roundToInt

open class DoubleTextBoxSticker(context: Context, textColor: Int, boxColor: Int, font: CanvasSticker.Font = CanvasSticker.Font.OpenSans) :
  TextBoxSticker(context, textColor = textColor, boxColor = boxColor, font = font, 0, 0) {
  override fun getTextMargin() = 30F

  /**
   * Height is one leaf plus getExtraHeight(), rounded to whole pixels.
   */
  override fun calculateSize(): ImageSize = ImageSize(1024, (boxLeafHeight + getExtraHeight()).roundToInt())

  protected val firstTextBounds by lazy {
    drawableFont.measureTextBounds(getFirstText(), getTextSize())
  }
  protected val secondTextBounds by lazy {
    drawableFont.measureTextBounds(getSecondText(), getTextSize())
  }

  override fun draw(canvas: Canvas) {
    (context?.resources ?: AppContext.getAppResource())
      .decodeBitmap(StickerStyles.leafResource)
      .apply {
        val p = Paint().apply {
          this.isFilterBitmap = true
        }

        FrameRect.obtain(0, 0, boxLeafWidth, boxLeafHeight).also {
          canvas.drawBitmap(this, null, it, p)
          // Shifting by the bounds' center puts the text's center on the leaf's center.
          canvas.drawText(getFirstText(), it.centerX() - firstTextBounds.centerX().toFloat(), it.centerY() - firstTextBounds.centerY().toFloat(), textPaint)
          // Moves the frame flush with the right edge. With a width of 1024, x becomes 1024 minus
          // 478, which is 546, leaving a 68 px gap between the leaves.
          it.offsetTo(size.width - it.width, 0f)
          canvas.drawBitmap(this, null, it, p)
          canvas.drawText(getSecondText(), it.centerX() - secondTextBounds.centerX().toFloat(), it.centerY() - secondTextBounds.centerY().toFloat(), textPaint)
          it.recycle()
        }
      }

    drawMarker(canvas)
  }

  /**
   * Overridden to draw nothing, so only the leaves frame the texts.
   */
  override fun drawBox(canvas: Canvas) {
    // empty
  }

  companion object {
    const val boxLeafWidth = 478
    const val boxLeafHeight = 478
  }
}
