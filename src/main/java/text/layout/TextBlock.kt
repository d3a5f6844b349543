/*
 * Base class for text layouts that turn a word list into positioned sticker elements and draw
 * them. lines is built lazily by the subclass's createLines and cached until relayout rebuilds it.
 * drawText renders each element with a fresh TextPaint at a fixed size of 1000, using the block's
 * attributes, into the frame returned by getElementFrame. drawBefore and drawAfter are empty
 * hooks.
 */
package text.layout

import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextPaint
import element.ElementSize
import element.StickerElement
import transform.FrameRect
import render.TextRenderer
import textattributes.TextAttributes
import typography.TextStyle
import typography.WordList

abstract class TextBlock(val words: WordList, private val spacing : Float, val attributes: TextAttributes) {
    var scale: Float = 0f
    /**
     * The width starts as the spacing value and the height as 0, until a layout sets it.
     */
    val size: ElementSize = ElementSize(spacing, 0f)
    /**
     * While the stored list is empty, every read calls createLines again. A non-empty result stays
     * cached until relayout replaces it.
     */
    protected var lines: List<StickerElement> = emptyList()
        get() {
            if (field.isEmpty())
                field = createLines()

            return field
        }
        private set

    protected open fun createBounds(): FrameRect {
        return FrameRect.obtain(0f, 0f, size.getWidth(), size.getHeight())
    }

    /**
     * Returns a new rect copied from the bounds, so callers can change it without touching the
     * bounds.
     */
    protected open fun createFrame(): FrameRect {
        return FrameRect.obtain(createBounds())
    }

    fun relayout() {
        lines = createLines()
    }

    protected abstract fun createLines(): List<StickerElement>

    open fun drawBefore(canvas: Canvas) {

    }

    /**
     * A new paint is built for each element, with its typeface, alignment and colour. The text
     * size is always the 1000 reference size that SingleLineText also measures with.
     */
    open fun drawText(canvas: Canvas) {
        val lines = lines
        val scale = TextBlock.TEXT_RENDER_SCALE
        for (element in lines) {
            // save and restore keep any canvas changes made while drawing one element from
            // carrying over to the next.
            canvas.save()
            val text = element.getText()
            val textStyle = TextStyle(element.getFont())
            val paint = TextPaint()
            val typeface = textStyle.getTypeface()
            paint.typeface = typeface
            paint.isAntiAlias = true
            paint.isFilterBitmap = true
            paint.textAlign = Paint.Align.LEFT
            paint.textAlign = attributes.getAlignment()
            val textSize = TEXT_RENDER_SCALE
            paint.textSize = textSize
            paint.color = attributes.getColor()
            TextRenderer.draw(canvas, text, paint, getElementFrame(element, scale), element.getDrawOption())
            canvas.restore()
        }
    }

    /**
     * The default ignores scale and returns a copy of the element's own frame.
     */
    open fun getElementFrame(element: StickerElement, scale: Float): FrameRect {
        return FrameRect.obtain(element.getFrame())
    }

    open fun drawAfter(canvas: Canvas) {

    }

    companion object {

		private const val TEXT_RENDER_SCALE = 1000f
	}

}
