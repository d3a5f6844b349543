/*
 * Clock face with black hands on a white face, with a white outline.
 */
package clock

import android.content.Context
import android.graphics.Color

class WhiteOnBlackClockFaceSticker(context: Context) : ClockFaceSticker(context, Color.BLACK, Color.WHITE, Color.WHITE)
