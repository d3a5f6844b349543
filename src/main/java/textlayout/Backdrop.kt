package textlayout

import android.graphics.Canvas
import android.graphics.RectF

/**
 * Drawn behind all lines of a text design, over the frame that the layout covers.
 */
fun interface Backdrop {
    fun draw(canvas: Canvas, frame: RectF)
}
