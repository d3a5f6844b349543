/*
 * Builds the lines of a text design as blocks from createBlock, one per line index, and masks only
 * the line at index 0. The no-argument constructor uses the design's identifier and its single
 * font. CREATOR rebuilds an instance from a Parcel through the parcel constructor.
 */
package obvilix

import android.os.Parcel
import android.os.Parcelable
import app.obvilix.ObviLixBlocks
import text.layout.TextBlock
import textattributes.TextAttributes
import typography.WordList

/**
 * The first line is drawn in a banderole, like a banner over the others, which are plain lines.
 */
open class ObviLixBanner : ObviLixBlocks {

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    constructor() : this(IDENTIFIER, FONTS)

    constructor(source: Parcel) : super(source)

    override fun createLine(textChunk: WordList, lineIndex: Int, textSize: Float, attributes: TextAttributes): TextBlock {
        // Only lineIndex 0 gets MaskMode.masked; index 1, 2 and so on get MaskMode.noMask.
        return createBlock(textChunk, if (lineIndex == 0) MaskMode.masked else MaskMode.noMask, textSize, attributes)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ObviLixBanner> = object : Parcelable.Creator<ObviLixBanner> {
            override fun createFromParcel(source: Parcel) = ObviLixBanner(source)
            override fun newArray(size: Int) = arrayOfNulls<ObviLixBanner>(size)
        }

        @JvmField
        val IDENTIFIER = "imgly_text_design_banner"

        private val FONTS = listOf("imgly_font_campton_bold")
    }
}
