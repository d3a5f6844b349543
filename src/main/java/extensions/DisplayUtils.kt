package extensions

import android.content.res.Resources
import kotlin.math.roundToInt

/**
 * This value in density-independent pixels, as whole pixels of the display.
 */
fun Float.dpToPx(): Int = (this * Resources.getSystem().displayMetrics.density).roundToInt()
