/*
 * Weekday sticker: white text with the fixed ARGB outline 0xFF0057FF.
 */
package clock

import android.content.Context
import android.graphics.Color

class LightBlueDayTextSticker(context: Context) : DayTextSticker(context, color = Color.WHITE, outlineColor = 0xFF0057FF.toInt())
