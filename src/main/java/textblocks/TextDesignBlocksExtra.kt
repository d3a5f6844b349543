package textblocks

import android.os.Parcel
import android.os.Parcelable
import app.obvilix.ObviLixBlocks
import typography.WordList

/**
 * Blocks with one line more than [ObviLixBlocks] aims for, so the lines are shorter and the text
 * stands taller, in a condensed black font.
 */
open class TextDesignBlocksExtra : ObviLixBlocks {

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    constructor() : this(IDENTIFIER, FONTS)

    constructor(source: Parcel) : super(source)

    override fun computeTargetLineCount(words: WordList): Int = super.computeTargetLineCount(words) + 1

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TextDesignBlocksExtra> = object : Parcelable.Creator<TextDesignBlocksExtra> {
            override fun createFromParcel(source: Parcel) = TextDesignBlocksExtra(source)
            override fun newArray(size: Int) = arrayOfNulls<TextDesignBlocksExtra>(size)
        }

        @JvmField
        val IDENTIFIER = "imgly_text_design_blocks_extra"

        private val FONTS = listOf("imgly_font_ostrich_sans_black")
    }
}
