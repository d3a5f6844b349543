package render

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF

/**
 * Draws one line of text into a frame.
 */
object TextRenderer {

    /**
     * With [fitToFrame] the glyph bounds of [text] at the paint's size are scaled to the frame's
     * width and put at its top left, so the text fills the frame from edge to edge. Otherwise the
     * text is drawn at the paint's size below the frame's top, at the edge or centre that the
     * paint's alignment names.
     */
    @JvmStatic
    fun draw(canvas: Canvas, text: String, paint: Paint, frame: RectF, fitToFrame: Boolean) {
        if (text.isEmpty()) return
        canvas.save()
        if (fitToFrame) {
            val bounds = Rect()
            paint.getTextBounds(text, 0, text.length, bounds)
            if (bounds.width() > 0) {
                val scale = frame.width() / bounds.width()
                val align = paint.textAlign
                paint.textAlign = Paint.Align.LEFT
                canvas.translate(frame.left, frame.top)
                canvas.scale(scale, scale)
                canvas.drawText(text, -bounds.left.toFloat(), -bounds.top.toFloat(), paint)
                paint.textAlign = align
            }
        } else {
            val x = when (paint.textAlign) {
                Paint.Align.CENTER -> frame.centerX()
                Paint.Align.RIGHT -> frame.right
                else -> frame.left
            }
            canvas.drawText(text, x, frame.top - paint.ascent(), paint)
        }
        canvas.restore()
    }
}
