/*
 * Date sticker with a transparent text color and a white outline.
 */
package clock

import android.content.Context
import android.graphics.Color

class TransparentDateSticker(context: Context) : DateTextSticker(context, color = Color.TRANSPARENT, outlineColor = Color.WHITE)
