/*
 * Weekday name sticker with white text and a black outline.
 */
package clock

import android.content.Context
import android.graphics.Color

class BlackDayTextSticker(context: Context) : DayTextSticker(context, color = Color.WHITE, outlineColor = Color.BLACK)
