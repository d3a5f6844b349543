package sticker

import android.graphics.Typeface
import android.text.TextPaint
import transform.FrameRect
import textlayout.measureTextBounds

/**
 * A typeface that sticker text is drawn and measured with.
 */
class DrawableFont(val typeface: Typeface) {

  internal fun createPaint(textSize: Float) = TextPaint().also {
    it.typeface = typeface
    it.textSize = textSize
    it.isAntiAlias = true
  }

  /**
   * The bounds of the drawn glyphs relative to a baseline at y = 0, as a pooled FrameRect.
   */
  fun measure(text: String, textSize: Float): FrameRect = FrameRect.obtain(measureTextBounds(text, textSize))
}
