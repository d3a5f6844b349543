/*
 * Clock face with white hands on a black face, with a black outline.
 */
package clock

import android.content.Context
import android.graphics.Color

class BlackOnWhiteClockFaceSticker(context: Context) : ClockFaceSticker(context, Color.WHITE, Color.BLACK, Color.BLACK)
