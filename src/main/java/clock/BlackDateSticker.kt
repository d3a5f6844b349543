/*
 * Date text sticker in black text with the default transparent outline.
 */
package clock

import android.content.Context
import android.graphics.Color

class BlackDateSticker(context: Context) : DateTextSticker(context, color = Color.BLACK)
