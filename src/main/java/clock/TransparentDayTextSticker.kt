/*
 * Weekday sticker with a transparent text color and a white outline.
 */
package clock

import android.content.Context
import android.graphics.Color

class TransparentDayTextSticker(context: Context) : DayTextSticker(context, color = Color.TRANSPARENT, outlineColor = Color.WHITE)
