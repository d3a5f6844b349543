/*
 * Date sticker with white text and the outline color Int.MAX_VALUE.
 */
package clock

import android.content.Context
import android.graphics.Color

class WhiteDateSticker(context: Context) : DateTextSticker(context, color = Color.WHITE, outlineColor = Int.MAX_VALUE)
