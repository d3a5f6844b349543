/*
 * Feeds the layout of TextLayoutConfig through two overrides. One uppercases the normalized text.
 * The other asks for half as many lines as there are words, rounded up.
 */
package obvilix

import android.os.Parcel
import android.os.Parcelable
import app.obvilix.TextLayoutConfig
import typography.WordList

/**
 * Big capitals, about two words to a line, each line filling the width.
 */
open class ObviLixBold : TextLayoutConfig {

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    constructor() : this(IDENTIFIER, FONTS)

    constructor(source: Parcel) : super(source)

    override fun normalizeText(inputText: String): String {
        // The case mapping follows the device's default locale, so the same text can come out
        // differently; a Turkish locale, for example, maps i to İ.
        return super.normalizeText(inputText).uppercase(java.util.Locale.getDefault())
    }

    /**
     * Integer division of n + 1 by 2 rounds up: 5 words give 3 lines, 4 words give 2, and 1 word
     * gives 1.
     */
    override fun computeTargetLineCount(words: WordList): Int = (words.size + 1) / 2

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ObviLixBold> = object : Parcelable.Creator<ObviLixBold> {
            override fun createFromParcel(source: Parcel) = ObviLixBold(source)
            override fun newArray(size: Int) = arrayOfNulls<ObviLixBold>(size)
        }

        @JvmField
        val IDENTIFIER = "imgly_text_design_bold"

        private val FONTS = listOf("imgly_font_ostrich_sans_black")
    }
}
