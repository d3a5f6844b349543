/*
 * Sets up a text design that builds each line as a SingleLineText from the alternative() form of
 * its words, in one of two script fonts. The no-argument constructor supplies the design id and
 * font list, and the Parcel one restores a saved instance.
 */
package obvilix

import android.os.Parcel
import android.os.Parcelable
import app.obvilix.TextLayoutConfig
import text.layout.SingleLineText
import text.layout.TextBlock
import textattributes.TextAttributes
import typography.WordList

/**
 * A script font, with the words in their alternative writing (small letters, a capital first
 * letter), as script fonts read badly in capitals.
 */
open class ObviLixCursive : TextLayoutConfig {

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    constructor() : this(IDENTIFIER, FONTS)

    constructor(source: Parcel) : super(source)

    override fun createLine(words: WordList, index: Int, width: Float, attributes: TextAttributes): TextBlock {
        // The line index plays no part, so every line gets the same treatment whatever its
        // position.
        return SingleLineText(words.alternative(), width, attributes)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ObviLixCursive> = object : Parcelable.Creator<ObviLixCursive> {
            override fun createFromParcel(source: Parcel) = ObviLixCursive(source)
            override fun newArray(size: Int) = arrayOfNulls<ObviLixCursive>(size)
        }

        @JvmField
        val IDENTIFIER = "imgly_text_design_cursive"

        private val FONTS = listOf("imgly_font_amberlight", "imgly_font_handycheera_regular")
    }
}
