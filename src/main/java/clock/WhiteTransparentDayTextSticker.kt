/*
 * Weekday name sticker in white text with the default transparent outline.
 */
package clock

import android.content.Context
import android.graphics.Color

class WhiteTransparentDayTextSticker(context: Context) : DayTextSticker(context, color = Color.WHITE)
