package text.line

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.text.TextPaint
import element.StickerElement
import ly.img.android.pesdk.backend.decoder.ImageSource
import render.TextRenderer
import text.layout.TextBlock
import textattributes.TextAttributes
import transform.FrameRect
import typography.TextStyle
import typography.WordList

/**
 * Lines of text cut out of an image: the image fills the block and the text is masked out of it,
 * so what lies below shows through the letters.
 *
 * @param width the width of the block
 * @param image the image the text is cut out of
 * @param insets the space between the block's edges and the text, in the block's units
 * @param capInsets the edges of [image] (in its pixels) that keep their shape when it is stretched;
 * null or empty stretches the whole image
 * @param maxLines the most lines the words are put in, -1 for as many as they hold
 * @param lineSpacing the gap between two lines, a fraction of the line height
 * @param scaleCapInsets scales the drawn size of the [capInsets]
 */
open class MaskedTextLineImpl(
    words: WordList,
    width: Float,
    attributes: TextAttributes,
    private val image: ImageSource,
    private val insets: FrameRect,
    private val capInsets: Rect? = null,
    private val maxLines: Int = -1,
    private val lineSpacing: Float = 0f,
    private val scaleCapInsets: Float = 1f
) : TextBlock(words, width, attributes) {

    private var spacing = false

    /** With spacing, the lines stand a quarter line height further apart. */
    fun setSpacing(enabled: Boolean) {
        spacing = enabled
    }

    /**
     * The lines share one text size, which makes the longest line fill the width between the
     * insets; they are placed by the alignment and centred as a group in the block's height, which
     * grows to hold them.
     */
    override fun createLines(): List<StickerElement> {
        val lineTexts = words.getLines(maxLines).filter { it.isNotBlank() }
        if (lineTexts.isEmpty()) return ArrayList()
        val textStyle = TextStyle(attributes.font)
        val bounds = lineTexts.map { textStyle.measureBounds(it, REFERENCE_SIZE) }
        val contentWidth = size.width - insets.left - insets.right
        val scale = contentWidth / bounds.maxOf { it.width() }
        val gap = (lineSpacing + if (spacing) 0.25f else 0f) * bounds.maxOf { it.height() } * scale
        val contentHeight = bounds.sumOf { (it.height() * scale).toDouble() }.toFloat() + gap * (lineTexts.size - 1)
        size.height = maxOf(size.height, contentHeight + insets.top + insets.bottom)

        var top = insets.top + (size.height - insets.top - insets.bottom - contentHeight) / 2f
        return lineTexts.mapIndexed { index, text ->
            val lineWidth = bounds[index].width() * scale
            val left = when (attributes.alignment) {
                Paint.Align.CENTER -> insets.left + (contentWidth - lineWidth) / 2f
                Paint.Align.RIGHT -> insets.left + contentWidth - lineWidth
                else -> insets.left
            }
            val frame = FrameRect.obtain(left, top, left + lineWidth, top + bounds[index].height() * scale)
            bounds[index].recycle()
            top = frame.bottom + gap
            StickerElement(text, frame, attributes.font, 0f, true)
        }
    }

    override fun drawText(canvas: Canvas) {
        val lines = lines
        val bitmap = image.bitmap ?: return
        val blockFrame = RectF(0f, 0f, size.width, size.height)
        canvas.saveLayer(blockFrame, null)
        val imagePaint = Paint().apply {
            isAntiAlias = true
            isFilterBitmap = true
        }
        drawStretched(canvas, bitmap, blockFrame, imagePaint)

        val textPaint = TextPaint().apply {
            typeface = TextStyle(attributes.font).typeface
            isAntiAlias = true
            textSize = REFERENCE_SIZE
            xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        }
        for (element in lines) {
            TextRenderer.draw(canvas, element.text, textPaint, element.frame, element.drawOption)
        }
        canvas.restore()
    }

    /** Draws [bitmap] over [dst]; with cap insets its nine parts, the edges keeping their shape. */
    private fun drawStretched(canvas: Canvas, bitmap: Bitmap, dst: RectF, paint: Paint) {
        val cap = capInsets
        if (cap == null || (cap.left == 0 && cap.top == 0 && cap.right == 0 && cap.bottom == 0)) {
            canvas.drawBitmap(bitmap, null, dst, paint)
            return
        }
        val toDst = dst.width() / bitmap.width * scaleCapInsets
        val srcX = intArrayOf(0, cap.left, bitmap.width - cap.right, bitmap.width)
        val srcY = intArrayOf(0, cap.top, bitmap.height - cap.bottom, bitmap.height)
        val dstX = floatArrayOf(dst.left, dst.left + cap.left * toDst, dst.right - cap.right * toDst, dst.right)
        val dstY = floatArrayOf(dst.top, dst.top + cap.top * toDst, dst.bottom - cap.bottom * toDst, dst.bottom)
        for (row in 0..2) for (column in 0..2) {
            canvas.drawBitmap(
                bitmap,
                Rect(srcX[column], srcY[row], srcX[column + 1], srcY[row + 1]),
                RectF(dstX[column], dstY[row], dstX[column + 1], dstY[row + 1]),
                paint
            )
        }
    }

    companion object {
        /** The text size that text is measured and drawn at before it is scaled into its frame. */
        private const val REFERENCE_SIZE = 1000f
    }
}
