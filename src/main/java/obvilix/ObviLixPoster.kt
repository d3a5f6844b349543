/*
 * Sets up a text design that uppercases the text and sets the inherited textSize to 0.02. After
 * the superclass has built the line blocks, it inserts a DecorationLine after the first one.
 */
package obvilix

import android.os.Parcel
import android.os.Parcelable
import app.obvilix.TextLayoutConfig
import text.layout.TextBlock
import text.line.DecorationLine
import typography.WordList

/**
 * Capitals in a condensed font; the first line is the headline, set apart by a thick bar below it.
 */
open class ObviLixPoster : TextLayoutConfig {

    init {
        textSize = 0.02f
    }

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    constructor() : this(IDENTIFIER, FONTS)

    constructor(source: Parcel) : super(source)

    override fun normalizeText(inputText: String): String {
        return super.normalizeText(inputText).uppercase(java.util.Locale.getDefault())
    }

    override fun buildLines(lines: ArrayList<WordList>, width: Float): MutableList<TextBlock> {
        val layout = super.buildLines(lines, width)
        // The bar is added only when there are two or more lines, so a single line gets none.
        // Inserting at index 1 puts it straight after the first line: [A, B, C] becomes [A, bar,
        // B, C].
        if (layout.size > 1) {
            // The second argument is 4% of the width, so a layout 1000 wide gets 40.
            val bar = DecorationLine(width, width * 0.04f)
            bar.relayout()
            layout.add(1, bar)
        }
        return layout
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ObviLixPoster> = object : Parcelable.Creator<ObviLixPoster> {
            override fun createFromParcel(source: Parcel) = ObviLixPoster(source)
            override fun newArray(size: Int) = arrayOfNulls<ObviLixPoster>(size)
        }

        @JvmField
        val IDENTIFIER = "imgly_text_design_poster"

        private val FONTS = listOf("imgly_font_ostrich_sans_bold")
    }
}
