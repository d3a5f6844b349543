package textlayout

import android.graphics.Canvas
import android.graphics.RectF
import text.layout.TextBlock
import transform.FrameRect
import typography.WordList

/**
 * A laid out text: the [blocks] (one per line, plus the decorations of a design) stacked from top to
 * bottom in a frame [width] wide. [padding] holds fractions of [width]; [textSize] is the gap
 * between two blocks, a fraction of [width] too.
 */
class TextLayoutResult(
    val text: String,
    val lines: List<WordList>,
    val padding: FrameRect,
    val textSize: Float,
    val blocks: List<TextBlock>,
    val backdrop: Backdrop?,
    val width: Float
) {

    /** The frame of each block, in the same order as [blocks]. */
    val blockFrames: List<RectF>

    /** The height of the whole layout, padding included. */
    val height: Float

    init {
        val left = padding.left * width
        var top = padding.top * width
        blockFrames = blocks.mapIndexed { index, block ->
            if (index > 0) top += textSize * width
            RectF(left, top, left + block.size.width, top + block.size.height).also { top = it.bottom }
        }
        height = top + padding.bottom * width
    }

    /** Draws the backdrop, then each block in its frame. */
    fun draw(canvas: Canvas) {
        backdrop?.draw(canvas, RectF(0f, 0f, width, height))
        blocks.forEachIndexed { index, block ->
            val frame = blockFrames[index]
            canvas.save()
            canvas.translate(frame.left, frame.top)
            block.drawBefore(canvas)
            block.drawText(canvas)
            block.drawAfter(canvas)
            canvas.restore()
        }
    }
}
