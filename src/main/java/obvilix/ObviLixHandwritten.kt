/*
 * Sets up a text design that lowercases the text and builds each line as an AlignedTextLine
 * aligned by lineAlignment.random().
 */
package obvilix

import android.os.Parcel
import android.os.Parcelable
import app.obvilix.TextLayoutConfig
import observable.ValueHolder
import observable.observe
import text.layout.TextBlock
import text.line.AlignedTextLine
import textattributes.TextAttributes
import typography.WordList

/**
 * Small letters in a handwritten font, each line moved to the left or the right edge at random,
 * as a hand writes them.
 */
open class ObviLixHandwritten : TextLayoutConfig {

    /**
     * Built from every Alignment value and tied to the inherited listeners through observe().
     */
    private val lineAlignment = ValueHolder { AlignedTextLine.Alignment.values().asList() }.observe(listeners)

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    constructor() : this(IDENTIFIER, FONTS)

    constructor(source: Parcel) : super(source)

    override fun normalizeText(inputText: String): String {
        // Lowercasing follows the default locale, so the same text can come out differently on
        // devices with different language settings.
        return super.normalizeText(inputText).lowercase(java.util.Locale.getDefault())
    }

    override fun createLine(words: WordList, index: Int, width: Float, attributes: TextAttributes): TextBlock {
        // lineAlignment.random() is asked again for every line built, so a line's alignment is not
        // fixed by its index.
        return AlignedTextLine(words, width, attributes, lineAlignment.random())
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ObviLixHandwritten> = object : Parcelable.Creator<ObviLixHandwritten> {
            override fun createFromParcel(source: Parcel) = ObviLixHandwritten(source)
            override fun newArray(size: Int) = arrayOfNulls<ObviLixHandwritten>(size)
        }

        @JvmField
        val IDENTIFIER = "imgly_text_design_handwritten"

        private val FONTS = listOf("imgly_font_sue_ellen_francisco")
    }
}
