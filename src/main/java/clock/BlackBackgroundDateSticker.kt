/*
 * Date text sticker with white text and a black outline.
 */
package clock

import android.content.Context
import android.graphics.Color

class BlackBackgroundDateSticker(context: Context) : DateTextSticker(context, color = Color.WHITE, outlineColor = Color.BLACK)
