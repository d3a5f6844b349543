/*
 * Sets up a serif text design whose lines are SingleLineText blocks built from the alternative()
 * form of their words, with padding on two opposite sides only.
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
 * A serif font, the words with a capital first letter, and a wide margin at both sides.
 */
open class ObviLixElegant : TextLayoutConfig {

    init {
        // Init blocks run after the superclass constructor, the Parcel constructor included, so
        // these values replace any padding it set: 0.1 for the first and third values and 0 for
        // the others.
        padding.set(0.1f, 0f, 0.1f, 0f)
    }

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    constructor() : this(IDENTIFIER, FONTS)

    constructor(source: Parcel) : super(source)

    override fun createLine(words: WordList, index: Int, width: Float, attributes: TextAttributes): TextBlock {
        return SingleLineText(words.alternative(), width, attributes)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ObviLixElegant> = object : Parcelable.Creator<ObviLixElegant> {
            override fun createFromParcel(source: Parcel) = ObviLixElegant(source)
            override fun newArray(size: Int) = arrayOfNulls<ObviLixElegant>(size)
        }

        @JvmField
        val IDENTIFIER = "imgly_text_design_elegant"

        private val FONTS = listOf("imgly_font_rasa_regular")
    }
}
