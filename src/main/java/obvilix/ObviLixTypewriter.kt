/*
 * Sets up a text design that lowercases the text with the default locale and builds every line as
 * a left-aligned AlignedTextLine, whatever its index.
 */
package obvilix

import android.os.Parcel
import android.os.Parcelable
import app.obvilix.TextLayoutConfig
import text.layout.TextBlock
import text.line.AlignedTextLine
import textattributes.TextAttributes
import typography.WordList

/**
 * Small letters in a typewriter font, every line starting at the left edge.
 */
open class ObviLixTypewriter : TextLayoutConfig {

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    constructor() : this(IDENTIFIER, FONTS)

    constructor(source: Parcel) : super(source)

    override fun normalizeText(inputText: String): String {
        // Lowercasing runs after the superclass normalization, so whatever that step produces is
        // lowercased too.
        return super.normalizeText(inputText).lowercase(java.util.Locale.getDefault())
    }

    override fun createLine(words: WordList, index: Int, width: Float, attributes: TextAttributes): TextBlock {
        // The alignment is fixed, so unlike the retro and handwritten designs, a line's position
        // plays no part.
        return AlignedTextLine(words, width, attributes, AlignedTextLine.Alignment.left)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ObviLixTypewriter> = object : Parcelable.Creator<ObviLixTypewriter> {
            override fun createFromParcel(source: Parcel) = ObviLixTypewriter(source)
            override fun newArray(size: Int) = arrayOfNulls<ObviLixTypewriter>(size)
        }

        @JvmField
        val IDENTIFIER = "imgly_text_design_typewriter"

        private val FONTS = listOf("imgly_font_typewriter")
    }
}
