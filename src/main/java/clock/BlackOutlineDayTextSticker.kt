/*
 * Weekday name sticker in black text with the default transparent outline.
 */
package clock

import android.content.Context
import android.graphics.Color

class BlackOutlineDayTextSticker(context: Context) : DayTextSticker(context, color = Color.BLACK)
