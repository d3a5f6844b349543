/*
 * Sets up a text design built on ObviLixBlocks that makes each line an AlignedTextLine and
 * alternates its alignment by line index.
 */
package obvilix

import android.os.Parcel
import android.os.Parcelable
import app.obvilix.ObviLixBlocks
import text.layout.TextBlock
import text.line.AlignedTextLine
import textattributes.TextAttributes
import typography.WordList

/**
 * Staggered lines: from the first line on they stand at the left and the right edge by turns.
 */
open class ObviLixRetro : ObviLixBlocks {

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    constructor() : this(IDENTIFIER, FONTS)

    constructor(source: Parcel) : super(source)

    override fun createLine(textChunk: WordList, lineIndex: Int, textSize: Float, attributes: TextAttributes): TextBlock {
        val alignment = if (lineIndex % 2 == 0) AlignedTextLine.Alignment.left else AlignedTextLine.Alignment.right
        // The textSize argument is passed through unchanged as the line's second argument.
        return AlignedTextLine(textChunk, textSize, attributes, alignment)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ObviLixRetro> = object : Parcelable.Creator<ObviLixRetro> {
            override fun createFromParcel(source: Parcel) = ObviLixRetro(source)
            override fun newArray(size: Int) = arrayOfNulls<ObviLixRetro>(size)
        }

        @JvmField
        val IDENTIFIER = "imgly_text_design_retro"

        private val FONTS = listOf("imgly_font_ostrich_sans_heavy")
    }
}
