/*
 * Date sticker with white text and the default transparent outline.
 */
package clock

import android.content.Context
import android.graphics.Color

class WhiteBackgroundDateSticker(context: Context) : DateTextSticker(context, color = Color.WHITE)
