package text.line

import android.graphics.Canvas
import android.graphics.Paint
import element.StickerElement
import ly.img.android.pesdk.backend.model.config.FontConfig
import text.layout.TextBlock
import textattributes.TextAttributes
import typography.WordList

/**
 * A block without words that draws bars across the layout, above or below the text lines.
 *
 * @param width the width of the block
 * @param height the height of the block
 */
open class DecorationLine(
    width: Float,
    private val height: Float,
    attributes: TextAttributes = TextAttributes(FontConfig.SYSTEM_FONT),
    private val style: LineStyle = LineStyle.longLine
) : TextBlock(WordList(), width, attributes) {

    enum class LineStyle {
        /** One bar over the whole width and height. */
        longLine,
        /** A bar over the whole width and a shorter, centred one below it. */
        longAndShortLine
    }

    override fun createLines(): List<StickerElement> {
        size.height = height
        return emptyList()
    }

    override fun drawText(canvas: Canvas) {
        val paint = Paint().apply {
            isAntiAlias = true
            color = attributes.color
        }
        val width = size.width
        when (style) {
            LineStyle.longLine -> canvas.drawRect(0f, 0f, width, height, paint)
            LineStyle.longAndShortLine -> {
                val bar = height * 0.3f
                canvas.drawRect(0f, 0f, width, bar, paint)
                canvas.drawRect(width * 0.35f, height - bar, width * 0.65f, height, paint)
            }
        }
    }
}
