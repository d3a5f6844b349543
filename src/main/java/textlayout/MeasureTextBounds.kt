package textlayout

import android.graphics.Rect
import sticker.DrawableFont

/**
 * The bounds of the glyphs of [text] drawn in this font at [textSize], relative to the origin of
 * Canvas.drawText (the baseline at y = 0).
 */
fun DrawableFont.measureTextBounds(text: String, textSize: Float): Rect = Rect().also {
  createPaint(textSize).getTextBounds(text, 0, text.length, it)
}
