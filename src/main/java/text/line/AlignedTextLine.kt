package text.line

import element.StickerElement
import text.layout.SingleLineText
import textattributes.TextAttributes
import typography.WordList

/**
 * A single line drawn narrower than the block, at its left or right edge.
 */
open class AlignedTextLine(
    words: WordList,
    width: Float,
    attributes: TextAttributes,
    private val alignment: Alignment
) : SingleLineText(words, width, attributes) {

    enum class Alignment {
        left,
        right
    }

    /** The text fills this fraction of the block's width. */
    private val widthRatio = 0.75f

    override fun createLines(): MutableList<StickerElement> {
        val elements = super.createLines()
        val element = elements.firstOrNull() ?: return elements
        val frame = element.frame
        val shift = if (alignment == Alignment.right) frame.width() * (1f - widthRatio) else 0f
        frame.set(frame.left + shift, frame.top, frame.left + shift + frame.width() * widthRatio, frame.top + (frame.height() - insets.top - insets.bottom) * widthRatio)
        size.height = frame.height() + insets.top + insets.bottom
        return elements
    }
}
