/*
 * Text sticker showing today's date in the device locale's long format, taken when generateText is
 * called, at text size 152 with padding 38.
 */
package clock

import android.content.Context
import android.graphics.Color
import java.text.DateFormat
import java.util.Date
import sticker.CanvasSticker
import sticker.CanvasTextSticker

open class DateTextSticker(context: Context, color: Int,font: CanvasSticker.Font = CanvasSticker.Font.OpenSans, backgroundColor: Int = Color.TRANSPARENT,
                           outlineColor: Int = Color.TRANSPARENT) : CanvasTextSticker(context, color,font = font,backgroundColor = backgroundColor,outlineColor = outlineColor) {
  /**
   * Returned as the text size, not used as a width.
   */
  private val width = 152F
  override val padding = 38F
  override fun getTextSize() = width

  override fun generateText(): String =
    DateFormat.getDateInstance(DateFormat.LONG).format(Date())
}
