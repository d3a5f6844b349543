/*
 * Text sticker showing the current weekday's full name, for example Monday in an English locale,
 * built with a new formatter on every generateText call.
 */
package clock

import android.content.Context
import android.graphics.Color
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import sticker.CanvasSticker
import sticker.CanvasTextSticker

/**
 * Colors, font and background pass straight to CanvasTextSticker.
 */
open class DayTextSticker(context: Context, color: Int,font: CanvasSticker.Font = CanvasSticker.Font.OpenSans, backgroundColor: Int = Color.TRANSPARENT,
                          outlineColor: Int = Color.TRANSPARENT) : CanvasTextSticker(context, color,font = font,backgroundColor = backgroundColor,outlineColor = outlineColor) {
  override fun generateText(): String =
    SimpleDateFormat("EEEE", Locale.getDefault()).format(Date())
}
