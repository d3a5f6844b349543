/*
 * Clock face with black hands, a transparent face and a black outline.
 */
package clock

import android.content.Context
import android.graphics.Color

class BlackClockFaceSticker(context: Context) : ClockFaceSticker(context, Color.BLACK, Color.TRANSPARENT, Color.BLACK)
