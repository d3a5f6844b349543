/*
 * Clock face with white hands, a transparent face and a white outline.
 */
package clock

import android.content.Context
import android.graphics.Color

class WhiteClockFaceSticker(context: Context) : ClockFaceSticker(context, Color.WHITE, Color.TRANSPARENT, Color.WHITE)
