package clock

import android.content.Context
import android.graphics.Color

/**
 * Date sticker: white text with the fixed ARGB outline 0xFF0057FF.
 */
class LightBlueDateSticker(context: Context) : DateTextSticker(context, color = Color.WHITE, outlineColor = 0xFF0057FF.toInt())
