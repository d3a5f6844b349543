/*
 * Lays out only the first line of the word list as a single sticker element stretched to the frame
 * width. It measures at a large reference size, scales the measured rect to fit, and sets the
 * block height from the scaled text height plus the vertical insets.
 */
package text.layout

import element.StickerElement
import transform.FrameRect
import textattributes.TextAttributes
import typography.TextStyle
import typography.WordList

open class SingleLineText(words : WordList, spacing : Float, attributes : TextAttributes) : TextBlock(words, spacing, attributes) {

    /**
     * The insets start at zero. Their top and bottom are added to the height, and the top also
     * shifts the element down.
     */
    protected val insets: FrameRect = FrameRect.permanent(0f, 0f, 0f, 0f)

    /**
     * An empty first line returns an empty list. The lazy lines getter in TextBlock then calls
     * this again on the next read.
     */
    override fun createLines(): MutableList<StickerElement> {
        val text = words.getLines(1).firstOrNull().orEmpty()
        if (text.isEmpty())
            return ArrayList()

        val textStyle = TextStyle(attributes.getFont())
        // Measures at reference size 1000 and then scales to the frame. Example: a measured width
        // of 1500 in a 300 px frame gives a factor of 0.2, so a measured height of 400 becomes 80.
        val rects = textStyle.measureBounds(text, 1000f)
        val rect = rects
        rect.scale(createFrame().width() / rect.getWidth())
        size.setHeight(
                rect.getHeight() +
                        insets.top +
                        insets.bottom
        )

        return mutableListOf(
                StickerElement(
                        text,
                        FrameRect.obtain(createFrame()).also { it.setHeight(size.getHeight()) }.also { it.offset(0f, insets.top) },
                        attributes.getFont(),
                        0f, true)
        )
    }

    companion object
}
