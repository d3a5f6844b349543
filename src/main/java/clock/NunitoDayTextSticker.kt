/*
 * Weekday sticker in white NunitoBold text, with background 0xFF8600EF and outline 0xFF27FFB1.
 */
package clock

import android.content.Context
import android.graphics.Color
import sticker.CanvasSticker

class NunitoDayTextSticker(context: Context) : DayTextSticker(context, Color.WHITE, CanvasSticker.Font.NunitoBold, 0xFF8600EF.toInt(), 0xFF27FFB1.toInt())
