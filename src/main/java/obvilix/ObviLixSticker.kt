/*
 * Sets up a text design that sets the inherited textSize to 0.02. After the superclass builds the
 * line blocks, it puts a thin DecorationLine between each pair of neighbouring lines.
 */
package obvilix

import android.os.Parcel
import android.os.Parcelable
import app.obvilix.TextLayoutConfig
import text.layout.TextBlock
import text.line.DecorationLine
import typography.WordList

/**
 * Lines parted by thin strokes: one stroke between every two lines of text.
 */
open class ObviLixSticker : TextLayoutConfig {

    init {
        textSize = 0.02f
    }

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    constructor() : this(IDENTIFIER, FONTS)

    constructor(source: Parcel) : super(source)

    override fun buildLines(lines: ArrayList<WordList>, width: Float): MutableList<TextBlock> {
        val layout = super.buildLines(lines, width)
        // Walking down from the last index keeps the earlier positions valid while inserting: [A,
        // B, C] becomes [A, B, s, C], then [A, s, B, s, C]. With zero or one line the range is
        // empty and nothing is added.
        for (index in layout.size - 1 downTo 1) {
            val stroke = DecorationLine(width, width * 0.012f)
            stroke.relayout()
            layout.add(index, stroke)
        }
        return layout
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ObviLixSticker> = object : Parcelable.Creator<ObviLixSticker> {
            override fun createFromParcel(source: Parcel) = ObviLixSticker(source)
            override fun newArray(size: Int) = arrayOfNulls<ObviLixSticker>(size)
        }

        @JvmField
        val IDENTIFIER = "imgly_text_design_stroke"

        private val FONTS = listOf("imgly_font_campton_bold")
    }
}
