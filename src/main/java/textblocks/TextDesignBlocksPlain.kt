/*
 * A variant of the ObviLixBlocks design that changes only how a line's block is made: it is a
 * SingleLineText at the given text size. It uses the Campton Bold font asset and is rebuilt from a
 * Parcel through its CREATOR.
 */
package textblocks

import android.os.Parcel
import android.os.Parcelable
import app.obvilix.ObviLixBlocks
import text.layout.SingleLineText
import text.layout.TextBlock
import textattributes.TextAttributes
import typography.WordList

/**
 * Blocks without banderoles or aligned lines: every line fills the width.
 */
open class TextDesignBlocksPlain : ObviLixBlocks {

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    /**
     * Uses this class's own identifier and its single font.
     */
    constructor() : this(IDENTIFIER, FONTS)

    constructor(source: Parcel) : super(source)

    /**
     * The line index is not used, so every line gets the same kind of block wherever it stands.
     */
    override fun createLine(textChunk: WordList, lineIndex: Int, textSize: Float, attributes: TextAttributes): TextBlock {
        return SingleLineText(textChunk, textSize, attributes)
    }

    companion object {
        /**
         * Parcelable needs a static CREATOR, which JvmField exposes to Java; it calls the Parcel
         * constructor.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<TextDesignBlocksPlain> = object : Parcelable.Creator<TextDesignBlocksPlain> {
            override fun createFromParcel(source: Parcel) = TextDesignBlocksPlain(source)
            override fun newArray(size: Int) = arrayOfNulls<TextDesignBlocksPlain>(size)
        }

        @JvmField
        val IDENTIFIER = "imgly_text_design_blocks_plain"

        private val FONTS = listOf("imgly_font_campton_bold")
    }
}
